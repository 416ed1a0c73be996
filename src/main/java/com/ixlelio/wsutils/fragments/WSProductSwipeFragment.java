/*
 * Shows one product at a time from a list loaded through the SDK, in forced landscape fullscreen,
 * and moves between products with arrow buttons or horizontal swipes. The newInstance methods
 * store the SDK, content id, display type and optionally a preselected product and parent title in
 * fields. onCreateView binds the views and creates the adapter, and onResume then requests the
 * list; the callback fills the adapter in createProductList. mCurrentProduct is the shared cursor:
 * the arrow and swipe handlers look up its index in the adapter and call nextImage or
 * previousImage, which redraw the text and image and move the cursor. Arrow alpha 50 marks an end
 * of the list and 250 marks that more products follow.
 */
package com.ixlelio.wsutils.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WSProductSwipeFragment extends WSFragment {
    /**
     * Smallest movement, in touch coordinates between press and release, that counts as a swipe; a
     * 120-unit drag is ignored, a 200-unit drag is not.
     */
    static final int MIN_DISTANCE = 150;
    private GNTScrollView mScrollView;
    private ImageView mPreviousImage;
    private ImageView mNextImage;
    private ImageView mImage;
    private ImageView mBackgroundImage;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mDescription;
    private RelativeLayout mProductSubTitleLayout;
    private RelativeLayout mProductDescriptionLayout;
    /**
     * May be preset through setCurrentContent before the list arrives; createProductList falls
     * back to the first adapter item only when this is still null.
     */
    private Content mCurrentProduct;
    private LinearLayout mProductLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Written on ACTION_DOWN and read on ACTION_UP by both touch listeners, so a press on one view
     * and a release on the other combine into one gesture.
     */
    private float downX, downY, upX, upY;
    private View mView;
    private WorldShakingSDK mSDK;
    protected ContentAdapter mAdapter;
    protected GNTRecyclerView mRecyclerView;
    protected ProgressWheel mLoadingWheel;
    protected String mParentTitle;
    protected TextView mEmptyView;
    protected SwipeRefreshLayout mRefreshLayout;
    /**
     * Filled by the request callback before createProductList runs, which reads its image for the
     * background.
     */
    protected Content mParentContent = null;
    protected String mContentType;
    protected int mDisplayType;
    protected boolean mHasTopMargin = false;
    private String mContentID;

    /**
     * Default constructor
     */
    public WSProductSwipeFragment() {
    }

    /**
     * New instance method to create an instance from outside the class
     */
    public static WSProductSwipeFragment newInstance(WorldShakingSDK SDK, String contentID, int displayType) {
        // Arguments are kept in fields through setters rather than in an arguments Bundle.
        WSProductSwipeFragment fragment = new WSProductSwipeFragment();
        fragment.setSDK(SDK);
        fragment.setContentID(contentID);
        fragment.setDisplayType(displayType);
        return fragment;
    }

    /**
     * New instance method with a parent title and an initially shown product
     */
    public static WSProductSwipeFragment newInstance(WorldShakingSDK SDK, String contentID, String title, int displayType, Content currentContent) {
        // Besides the basic arguments, the chosen product is shown first once the list loads, and
        // the title is put on the action bar.
        WSProductSwipeFragment fragment = new WSProductSwipeFragment();
        fragment.setSDK(SDK);
        fragment.setContentID(contentID);
        fragment.setDisplayType(displayType);
        fragment.setCurrentContent(currentContent);
        fragment.setParentTitle(title);
        return fragment;
    }

    /**
     * Manage the on create view event and set the inflate the layout of the fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout of the fragment
        mView = inflater.inflate(R.layout.fragment_product_swipe, container, false);

        //Associate layout components to system vars
        try {
            // All lookups share one try block, so an exception here leaves every later field
            // unset; it is only printed and the view is still returned.
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mNextImage = (ImageView) mView.findViewById(R.id.next);
            mPreviousImage = (ImageView) mView.findViewById(R.id.previous);
            mImage = (ImageView) mView.findViewById(R.id.product_image);
            mTitle = (TextView) mView.findViewById(R.id.product_title);
            // The title colour comes from the global style settings, not from the layout.
            mTitle.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_text_color());
            mTitle.setTypeface(null, Typeface.BOLD);
            mSubTitle = (TextView) mView.findViewById(R.id.product_subtitle);
            mBackgroundImage = (ImageView) mView.findViewById(R.id.background_image);
            mProductSubTitleLayout = (RelativeLayout) mView.findViewById(R.id.product_subtitle_layout);
            mDescription = (TextView) mView.findViewById(R.id.product_description);
            mProductDescriptionLayout = (RelativeLayout) mView.findViewById(R.id.product_description_layout);

            mScrollView = (GNTScrollView) mView.findViewById(R.id.scroll_view);
            // Returning true on ACTION_DOWN is what lets this listener receive the matching
            // ACTION_UP; other actions such as moves return false and reach the scroll view
            // itself.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        //when the user first touch the screen we get x and y coordinate
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();
                            upY = event.getY();

                            // Positive deltaX means the finger moved left: down at 400 and up at
                            // 200 gives 200, which exceeds 150 and shows the next product.
                            float deltaX = downX - upX;
                            float deltaY = downY - upY;

                            //HORIZONTAL SCROLL
                            //if the distance between the down X and the up X is bigger than MIN_DISTANCE then the swipe is rightToLeft or leftToRight.
                            if (Math.abs(deltaX) > MIN_DISTANCE) {
                                // left or right
                                if (deltaX < 0) {
                                    // Down at 100 and up at 300 gives deltaX -200, so the previous
                                    // product is shown. A horizontal swipe wins: the vertical
                                    // distance is not checked at all once deltaX passes the
                                    // threshold.
                                    onLeftToRightSwipe();
                                    return true;
                                }
                                if (deltaX > 0) {
                                    onRightToLeftSwipe();
                                    return true;
                                }
                            }
                            //VERTICAL SCROLL
                            //if the distance between the down Y and the up Y is bigger than MIN_DISTANCE then the swipe is topToBottom or BottomToTop.
                            else if (Math.abs(deltaY) > MIN_DISTANCE) {
                                // top or down
                                if (deltaY < 0) {
                                    // Reached only when the horizontal move is under the
                                    // threshold, e.g. deltaX 50 and deltaY -180; the vertical
                                    // handlers do nothing in this class.
                                    onTopToBottomSwipe();
                                    return true;
                                }
                                if (deltaY > 0) {
                                    onBottomToTopSwipe();
                                    return true;
                                }
                            }
                            // The release is consumed even when no swipe was recognised.
                            return true;
                        }
                    }
                    return false;
                }
            });

            mProductLayout = (LinearLayout) mView.findViewById(R.id.product_layout);
            // Same gesture logic as the scroll view listener, so swipes over the product area also
            // navigate.
            mProductLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        //when the user first touch the screen we get x and y coordinate
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();
                            upY = event.getY();

                            float deltaX = downX - upX;
                            float deltaY = downY - upY;

                            //HORIZONTAL SCROLL
                            //if the distance between the down X and the up X is bigger than MIN_DISTANCE then the swipe is rightToLeft or leftToRight.
                            if (Math.abs(deltaX) > MIN_DISTANCE) {
                                // left or right
                                if (deltaX < 0) {
                                    onLeftToRightSwipe();
                                    return true;
                                }
                                if (deltaX > 0) {
                                    onRightToLeftSwipe();
                                    return true;
                                }
                            }
                            //VERTICAL SCROLL
                            //if the distance between the down Y and the up Y is bigger than MIN_DISTANCE then the swipe is topToBottom or BottomToTop.
                            else if (Math.abs(deltaY) > MIN_DISTANCE) {
                                // top or down
                                if (deltaY < 0) {
                                    onTopToBottomSwipe();
                                    return true;
                                }
                                if (deltaY > 0) {
                                    onBottomToTopSwipe();
                                    return true;
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            // The next arrow starts at full alpha; the previous arrow gets its alpha only once the
            // list is loaded.
            Drawable nextDrawable = mActivity.getResources().getDrawable(R.drawable.forward);
            nextDrawable.setAlpha(250);
            mNextImage.setBackgroundDrawable(nextDrawable);

            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            //Set empty view text & Align it to fit the top of the screens
            String empty_text = getString(R.string.no_content);
            mEmptyView.setText(empty_text);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
            // The top margin comes from the global settings, so the empty-state text sits below
            // the top bar.
            params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);
            mEmptyView.setLayoutParams(params);

            mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            // The adapter holds the ordered product list that navigation indexes into, and its
            // existence is what lets onResume start loading.
            mAdapter = new ContentAdapter(mActivity, mDisplayType, mHasTopMargin, 1);

            // Stays hidden until a failed load finds the adapter empty.
            mEmptyView.setVisibility(View.GONE);

            mNextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as a right-to-left swipe: with 3 products and the current one at index
                    // 2, index 3 is not below 3, so nothing happens.
                    int currentProductPosition = mAdapter.indexOf(mCurrentProduct);
                    currentProductPosition++;
                    if (currentProductPosition < mAdapter.getAll().size()) {
                        nextImage(currentProductPosition);
                    }
                    return;
                }
            });

            mPreviousImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index must stay at or above 0, so on the first product the click does
                    // nothing.
                    int currentProductPosition = mAdapter.indexOf(mCurrentProduct);
                    currentProductPosition--;
                    if (currentProductPosition >= 0) {
                        previousImage(currentProductPosition);
                    }
                    return;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Manage the on create event
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape and fullscreen are applied to the host activity held by the base fragment, so
        // they also affect the rest of that activity.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Manage the on resume event
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again on every resume, but only after onCreateView has created the
        // adapter that the callback fills.
        if (mAdapter != null) {
            getProducts();
        }
    }

    /**
     * Get the product list from the SDK
     */
    private void getProducts(){
        // The request sends the content id and content type under the keys "id" and "type".
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", mContentID);
        options.put("type", mContentType);
        mSDK.pullContentGroups(options, mCallback);
    }

    private GNTRequestUtils.GNTRequestCallback<Content> mCallback = new GNTRequestUtils.GNTRequestCallback<Content>() {
        @Override
        public void onSuccess(Content object) {
            // Stored before createProductList, which reads the parent image for the background.
            mParentContent = object;
            createProductList(object.getSubcontent());
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
            // Passing null only hides the loading wheel; the empty view then appears only if no
            // earlier load filled the adapter, so a shown list survives a failed refresh.
            createProductList(null);
            mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    };

    private void createProductList(ArrayList<Content> productList){
        // A null or empty list leaves the adapter and views as they were; only the loading wheel
        // is hidden below.
        if (productList != null && productList.size() > 0) {
            try {
                // Clearing first makes a reload replace the list instead of appending duplicates.
                mAdapter.clear();

                mAdapter.addAll(productList);
                mAdapter.notifyDataSetChanged();

                Drawable drawablePrevious = mActivity.getResources().getDrawable(R.drawable.back);
                Drawable drawableNext = mActivity.getResources().getDrawable(R.drawable.forward);
                // The arrows are dimmed by comparing ids with the first and last items: with 5
                // products and the preselected id matching item 4, previous is bright and next
                // dimmed. With a single product the first-item test matches, so next stays bright.
                if (mCurrentProduct == null) {
                    mCurrentProduct = mAdapter.get(0);
                    drawablePrevious.setAlpha(50);
                    drawableNext.setAlpha(250);
                } else {
                    if (mCurrentProduct.getId().equals(mAdapter.get(0).getId())) {
                        drawablePrevious.setAlpha(50);
                        drawableNext.setAlpha(250);
                    } else if (mCurrentProduct.getId().equals(mAdapter.get(mAdapter.getItemCount() - 1).getId())) {
                        drawablePrevious.setAlpha(250);
                        drawableNext.setAlpha(50);
                    } else {
                        drawablePrevious.setAlpha(250);
                        drawableNext.setAlpha(250);
                    }
                }
                mPreviousImage.setBackgroundDrawable(drawablePrevious);
                mNextImage.setBackgroundDrawable(drawableNext);

                // A null field here skips the remaining text updates, but the background and
                // product images below still load.
                try {
                    setActionBarTitle();
                    mTitle.setText(mCurrentProduct.getTitle());
                    // An empty subtitle hides both the text and its container, so no blank row
                    // remains.
                    if (mCurrentProduct.getSubtitle().equals("")) {
                        mSubTitle.setVisibility(View.GONE);
                        mProductSubTitleLayout.setVisibility(View.GONE);
                    } else {
                        mSubTitle.setText(mCurrentProduct.getSubtitle());
                        mSubTitle.setVisibility(View.VISIBLE);
                        mProductSubTitleLayout.setVisibility(View.VISIBLE);
                    }

                    // Raw newlines are turned into line breaks first, because Html.fromHtml treats
                    // a plain newline as whitespace.
                    String data = mCurrentProduct.getContent().replace("\n", "<br />");
                    mDescription.setText(Html.fromHtml(data));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // The background comes from the parent content; a null or empty image hides the
                // view instead of loading nothing.
                if (mParentContent.getImage() != null && !mParentContent.getImage().equals("")) {
                    Picasso.with(mActivity.getBaseContext())
                            .load(mParentContent.getImage())
                            .into(mBackgroundImage);
                } else {
                    mBackgroundImage.setVisibility(View.GONE);
                }

                Picasso.with(mActivity.getBaseContext())
                        .load(mCurrentProduct.getImage())
                        .into(mImage);

                mEmptyView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every outcome, including errors and empty lists, so the wheel never stays on
        // after a reply.
        mLoadingWheel.setVisibility(View.GONE);
    }

    /**
     * Moves forward one product; the bounds check against the list size makes a swipe on the last
     * product do nothing.
     */
    public final void onRightToLeftSwipe() {
        int currentProductPosition = mAdapter.indexOf(mCurrentProduct);
        currentProductPosition++;
        if (currentProductPosition < mAdapter.getAll().size()) {
            nextImage(currentProductPosition);
        }
    }

    /**
     * Moves back one product; on the first product the index would be -1 and nothing happens.
     */
    public void onLeftToRightSwipe() {
        int currentProductPosition = mAdapter.indexOf(mCurrentProduct);
        currentProductPosition--;
        if (currentProductPosition >= 0) {
            previousImage(currentProductPosition);
        }
    }

    /**
     * Vertical swipes are recognised but do nothing here; both methods can be overridden.
     */
    public void onTopToBottomSwipe() {
    }

    public void onBottomToTopSwipe() {
    }

    /**
     * Expects a valid index just after the current product. The view scrolls back to the top, the
     * previous arrow brightens once past index 0, and the next arrow dims on the last index: with
     * 4 products, moving to index 3 dims it.
     */
    private void nextImage(int currentProductPosition) {
        try {
            try {
                mScrollView.smoothScrollTo(0, 0);
                if (currentProductPosition > 0) {
                    Drawable drawablePrevious = mActivity.getResources().getDrawable(R.drawable.back);
                    drawablePrevious.setAlpha(250);
                    mPreviousImage.setBackgroundDrawable(drawablePrevious);
                }
                if (currentProductPosition == mAdapter.getItemCount() - 1) {
                    Drawable drawableNext = mActivity.getResources().getDrawable(R.drawable.forward);
                    drawableNext.setAlpha(50);
                    mNextImage.setBackgroundDrawable(drawableNext);
                }
                mTitle.setText(mAdapter.get(currentProductPosition).getTitle());
                if (mAdapter.get(currentProductPosition).getSubtitle().equals("")) {
					mSubTitle.setVisibility(View.GONE);
					mProductSubTitleLayout.setVisibility(View.GONE);
				} else {
                    mSubTitle.setText(mAdapter.get(currentProductPosition).getSubtitle());
					mSubTitle.setVisibility(View.VISIBLE);
					mProductSubTitleLayout.setVisibility(View.VISIBLE);
                }
                // The cursor moves only here, so a later arrow or swipe counts from this product.
                mCurrentProduct = mAdapter.get(currentProductPosition);
                setActionBarTitle();

                String data = mAdapter.get(currentProductPosition).getContent().replace("\n", "<br />");
                mDescription.setText(Html.fromHtml(data));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The image load sits outside the inner catch, so it runs even if the text update
            // failed; the outer catch drops any other exception without a trace.
            Picasso.with(mActivity.getBaseContext())
                    .load(mAdapter.get(currentProductPosition).getImage())
                    .into(mImage);

        } catch (Exception e) {
        }
    }

    /**
     * Going back to index 0 dims the previous arrow; any other target brightens the next arrow,
     * e.g. stepping from 4 to 3 in a list of 5 relights it after it was dimmed at the end.
     */
    private void previousImage(int currentProductPosition) {
        try {
            mScrollView.smoothScrollTo(0, 0);
            if (currentProductPosition == 0) {
                Drawable drawablePrevious = mActivity.getResources().getDrawable(R.drawable.back);
                drawablePrevious.setAlpha(50);
                mPreviousImage.setBackgroundDrawable(drawablePrevious);
            } else {
                Drawable drawableNext = mActivity.getResources().getDrawable(R.drawable.forward);
                drawableNext.setAlpha(250);
                mNextImage.setBackgroundDrawable(drawableNext);
            }
            mTitle.setText(mAdapter.get(currentProductPosition).getTitle());
            if (mAdapter.get(currentProductPosition).getSubtitle().equals("")) {
				mSubTitle.setVisibility(View.GONE);
				mProductSubTitleLayout.setVisibility(View.GONE);
			} else {
                mSubTitle.setText(mAdapter.get(currentProductPosition).getSubtitle());
				mSubTitle.setVisibility(View.VISIBLE);
				mProductSubTitleLayout.setVisibility(View.VISIBLE);
            }
            // The cursor is updated before the description and image, and only a
            // NullPointerException is caught here, so other failures reach the caller.
            mCurrentProduct = mAdapter.get(currentProductPosition);
            setActionBarTitle();

            String data = mAdapter.get(currentProductPosition).getContent().replace("\n", "<br />");
            mDescription.setText(Html.fromHtml(data));

            Picasso.with(mActivity.getBaseContext())
                    .load(mAdapter.get(currentProductPosition).getImage())
                    .into(mImage);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the action bar title to the parent title, if one is set
     */
    private void setActionBarTitle() {
        // The action bar shows the parent title for every product rather than the product's own
        // title; without a parent title it is left as it is.
        try {
            if (mParentTitle != null) {
                mActivity.getSupportActionBar().setTitle(mParentTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set SDK with default values
     */
    @Override
    public void setSDK(WorldShakingSDK SDK) {
        // Must be set before onResume, because getProducts calls the SDK stored here.
        mSDK = SDK;
    }

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    /**
     * Read once the list loads to choose the first product shown and which arrows are dimmed.
     */
    public void setCurrentContent(Content currentContent) {
        mCurrentProduct = currentContent;
    }

    public void setParentTitle(String parentTitle) {
        mParentTitle = parentTitle;
    }
}
