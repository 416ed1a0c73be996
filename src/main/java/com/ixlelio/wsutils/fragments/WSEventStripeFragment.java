/*
 * Shows one event's details: a profile image, a blurred copy of the same image as the background,
 * HTML-rendered title, subtitle and body, start and end times, the date and weekday, and a ticket
 * button that opens the event's first URL in a browser. The event is supplied through newInstance
 * either directly or as an ID. onCreateView caches the views and date formats, and onResume calls
 * getContent. getContent either uses the supplied event or fetches it by parent_id through the
 * SDK, then runs initUI. The post adapter created in onCreateView also serves as the marker that
 * the screen has already been filled.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTColorUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.PostAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WSEventStripeFragment extends WSFragment {

    private static final String TAG = Activity.class.getName();
    private GNTButton mButtonTicket;
    private WorldShakingSDK mSDK;
    private PostAdapter mPostAdapter;
    private View mView;
    private String mContentID;
    /**
     * Passed to the PostAdapter when onCreateView runs, so it must be set before the view is
     * created; changing it later has no effect on the existing adapter.
     */
    private boolean mHasTopMargin = false;
    private Content mContent;
    private View mFloatingHeader;
    private View mContentLayout;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mDateFormatTime;
    private SimpleDateFormat mDateFormatDay;
    private SimpleDateFormat mDateFormatDate;

    private ImageView mProfileImage;
    private ImageView mBackgroundImage;
    private TextView mContentArtist;
    private TextView mContentTitle;
    private TextView mContentContent;
    private GNTScrollView mScrollView;

    /**
     * Configures the fragment through setters. When content is non-null, getContent uses it
     * directly and content_id only names the shared-element transition; when content is null,
     * content_id is used to fetch the event.
     */
    public static WSEventStripeFragment newInstance(WorldShakingSDK sdk, final Content content,
                                                    String content_id, boolean has_top_margin) {
        WSEventStripeFragment subscreen_fragment = new WSEventStripeFragment();
        subscreen_fragment.setContentID(content_id);
        subscreen_fragment.setContent(content);
        subscreen_fragment.setSDK(sdk);
        subscreen_fragment.setHasTopMargin(has_top_margin);
        return subscreen_fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_event_2, container, false);
        // Resolved before the try block and applied to the scroll view further down as its
        // background.
        int background_color = ResourcesCompat.getColor(getResources(),R.color.BlackTransparent88,null );

        try {
            mFloatingHeader = mView.findViewById(R.id.floating_header);
            mContentLayout = mView.findViewById(R.id.content_layout);
            mScrollView = (GNTScrollView)mView.findViewById(R.id.scrollview);
            mBackgroundImage = (ImageView) mView.findViewById(R.id.header_image_full);
            mProfileImage = (ImageView)mView.findViewById(R.id.imageView);
            mContentArtist = (TextView)mView.findViewById(R.id.content_artist);
            mContentTitle = (TextView)mView.findViewById(R.id.content_title);
            mContentContent= (TextView)mView.findViewById(R.id.content_content);
            mButtonTicket = (GNTButton)mView.findViewById(R.id.button_ticket);
            mButtonTicket.setTextColor(Color.WHITE);

            Drawable button_drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mButtonTicket.setBackground(button_drawable);

            final RelativeLayout header_diagonal_dropShadow = (RelativeLayout) mView.findViewById(R.id.diagonal_header_drop_shadow);
            header_diagonal_dropShadow.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);

            final LinearLayout content_layout = (LinearLayout) mView.findViewById(R.id.linear_content_layout);
            content_layout.setBackgroundColor(Color.TRANSPARENT);

            mScrollView.setBackgroundColor(background_color);
            // set date time format
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            mDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            mDateFormatDay = new SimpleDateFormat("EEEE,", Locale.getDefault());
            mDateFormatDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());


            // Shows the bitmap held in the shared static field at once, before Picasso's load
            // finishes. Clearing the field afterwards means it is used only once and is not kept
            // alive by the static reference.
            mProfileImage.setImageBitmap(WSGlobals.bitmap);
            WSGlobals.bitmap = null;
            // With content ID "42" the name is "transition_42". A shared-element transition only
            // connects if the starting view uses the same name.
            ViewCompat.setTransitionName(mProfileImage,"transition_"+mContentID);

            ColorDrawable colorDrawable = new ColorDrawable(GNTColorUtils.darker((GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color()),0.60f));
            colorDrawable.setAlpha(200);

            // Because it is created inside the try block, any earlier exception leaves it null,
            // and initUI then fills nothing.
            mPostAdapter = new PostAdapter(mActivity, "wseventstripes", 2, mHasTopMargin);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getContent();
    }


    /**
     * When no event was supplied and no ID is set, nothing is loaded and the inflated layout stays
     * unfilled. A failed fetch is only printed, so the screen also stays unfilled in that case.
     */
    private void getContent() {
        if (mContent == null) {
            if (mContentID!= null) {
                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("parent_id",mContentID);
                mSDK.getContentPool(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content content) {
                        mContent = content;
                        initUI();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });

            }
        }  else {
            initUI();
        }
    }

    /**
     * Requires mContent to be non-null; both callers in getContent ensure this.
     */
    private void initUI() {

        try {
            String encoded_image_url;
            final float blur_scaling = 1.0f;
            // From Lollipop on, the image URL is used unchanged; older versions first
            // percent-encode its last path segment through ImageUrlEncoding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                encoded_image_url = mContent.getImage();
            } else  {
                encoded_image_url = ImageUrlEncoding(mContent.getImage());
            }

            // The adapter is empty only before the first successful fill, because the adapter.add
            // call further down inserts this event. Later resumes therefore skip reloading images
            // and resetting texts.
            if (mPostAdapter != null && mPostAdapter.getItemCount() <= 0) {
                try {
                    Picasso.with(mActivity).
                            load(encoded_image_url).into(mProfileImage);

                    // Both callbacks make the root view visible, so the screen appears whether the
                    // blurred background loads or fails.
                    Picasso.with(mActivity).
                            load(encoded_image_url).
                            transform(new BlurTransformation(mActivity, 10,blur_scaling)).
                            into(mBackgroundImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    mView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    mView.setVisibility(View.VISIBLE);
                                }
                            });
                } catch (IllegalArgumentException e) {
                    // A rejected image path is only printed; the texts, ticket button and dates
                    // below are still filled.
                    e.printStackTrace();

                }

                // Only the first URL becomes the ticket link. The intent is built once here and
                // reused on every click. An event with no URLs hides the button entirely.
                if (mContent.getUrls().size() > 0) {
                    final Content.URL url_object = mContent.getUrls().get(0);
                    String ticket_link = url_object.getLink();
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket_link));
                    mButtonTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(browserIntent);
                        }
                    });


                } else {
                    mButtonTicket.setVisibility(View.GONE);
                }

                // Html.fromHtml renders markup in the server text, so tags become styling instead
                // of appearing as literal characters.
                mContentTitle.setText(Html.fromHtml(mContent.getTitle()));
                mContentArtist.setText(Html.fromHtml(mContent.getSubtitle()));
                mContentContent.setText(Html.fromHtml(mContent.getContent()));
                // After these three calls the adapter holds exactly this event, which is what
                // makes the emptiness check above skip later calls.
                mPostAdapter.clear();

                mPostAdapter.add(mContent);
                mPostAdapter.notifyDataSetChanged();


                // A start or end string that does not match "yyyy-MM-dd HH:mm:ss" throws
                // ParseException. That skips the four date views and the app-index call. Because
                // the adapter is already filled at that point, later resumes will not retry.
                final Date start_date = mDateFormat.parse(mContent.getStartdate());
                Date end_date = mDateFormat.parse(mContent.getEnddate());

                ((TextView)mView.findViewById(R.id.start_time)).setText(mDateFormatTime.format(start_date));
                ((TextView)mView.findViewById(R.id.end_time)).setText(mDateFormatTime.format(end_date));
                ((TextView)mView.findViewById(R.id.date)).setText(mDateFormatDate.format(start_date));
                ((TextView)mView.findViewById(R.id.day)).setText(mDateFormatDay.format(start_date));

                // Runs only after the dates have parsed, handing the event to
                // WSUtils.addToAppIndex.
                WSUtils.addToAppIndex(mActivity, mContent);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits at the last '/', form-encodes the file name as UTF-8 and rejoins the parts, so
     * "a/b/my photo.jpg" becomes "a/b/my+photo.jpg". A URL with no '/' makes substring(0, -1)
     * throw, and a null URL throws as well. Both cases are caught, logged, and return null.
     */
    private String ImageUrlEncoding(String imageURL) {
        String encodedImage = null;
        try {
            String filename = imageURL.substring(imageURL.lastIndexOf("/")+1);
            String encodedFileName = URLEncoder.encode(filename, "UTF-8");
            encodedImage = imageURL.substring(0,imageURL.lastIndexOf("/")).concat("/").concat(encodedFileName);

        } catch (Exception e) {
            Log.e(TAG, "Encoding failed for: " + imageURL);
        }

        return encodedImage;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the scroll view after the base class has handled the back press.
        mScrollView.setVisibility(View.GONE);
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }


    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    public void setContent(Content content) {
        this.mContent = content;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }
}
