/*
 * Shows one content item as a location page: a title, an HTML body, an image with a blurred copy
 * behind it, an address, phone, email and website rows, and a map marker. newInstance stores the
 * SDK, the content or its id, and the top-margin flag in fields before any view exists.
 * onCreateView binds the views and creates the MapView. Each onResume forwards to the map and
 * calls getContent, which uses the held Content or fetches it by parent id, then requests the map
 * and fills the UI. The map callback and the click listeners all read mContent, so they rely on
 * getContent having set it first.
 */
package com.ixlelio.wsutils.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class WSLocationFragment extends WSFragment {

    /**
     * Request code sent with the email and website intents; the phone intent uses 0, and
     * onActivityResult ignores both.
     */
    static final int CONTACT_REQUEST = 1;

    private WorldShakingSDK mSDK;
    private ImageView mBackgroundImage;
    private ImageView mContentImage;
    private TextView mContentContent;
    private TextView mContentTitle;
    private TextView mPhoneNumber;
    private TextView mEmail;
    private TextView mWebsite;
    private MapView mMapView;
    /**
     * Null until mOnMapReadyCallback runs, which happens only after getContent has a Content.
     */
    private GoogleMap mMap;
    private TextView mStreet;
    private TextView mPostalNumber;
    private TextView mCity;
    private GNTScrollView mScrollView;
    private View mFloatingHeader;
    private View mContentLayout;
    private View mView;
    /**
     * When true, onCreateView lowers the map by the default top margin minus 10 pixels.
     */
    private boolean mHasTopMargin = false;
    private LinearLayout mContactLayout;
    private LinearLayout mMailLayout;
    private LinearLayout mPhoneLayout;
    private LinearLayout mWebsiteLayout;


    /**
     * Used only while mContent is null, as the "parent_id" option of the SDK content request.
     */
    private String mContentID;
    private Content mContent;
    private ContentAdapter mAdapter;
    private String mImage;

    /**
     * The values go into plain fields rather than an arguments Bundle, so they exist only on this
     * instance.
     */
    public static WSLocationFragment newInstance(WorldShakingSDK sdk, Content content, String content_id, boolean has_top_margin) {
        WSLocationFragment fragment = new WSLocationFragment();
        fragment.setContentID(content_id);
        fragment.setContent(content);
        fragment.setSDK(sdk);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_location, container, false);

        // Translucent black colour resource, applied below to the scroll view behind the
        // transparent layouts.
        int bg_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null);

        // A failure in finding or casting a view is printed here, and the view is returned even if
        // binding stopped partway, so later fields may stay null.
        try {
            if (mView != null) {
                mFloatingHeader = mView.findViewById(R.id.floating_header);
                mContentLayout = mView.findViewById(R.id.content_layout);
                mScrollView = (GNTScrollView) mView.findViewById(R.id.scrollview);
                mContentImage = (ImageView) mView.findViewById(R.id.content_image);
                mBackgroundImage = (ImageView) mView.findViewById(R.id.header_image_full);
                mContentTitle = (TextView) mView.findViewById(R.id.content_title);
                mContentContent = (TextView) mView.findViewById(R.id.content_content);

                mStreet = (TextView) mView.findViewById(R.id.content_street);
                mPostalNumber = (TextView) mView.findViewById(R.id.content_postalnumber);
                mCity = (TextView) mView.findViewById(R.id.content_city);
                mPhoneNumber = (TextView) mView.findViewById(R.id.content_phonenumber);
                mEmail = (TextView) mView.findViewById(R.id.content_email);
                mWebsite = (TextView) mView.findViewById(R.id.content_website);


                LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.linear_content_layout);
                // Transparent, so the scroll view's translucent black shows through these layouts.
                linearLayout.setBackgroundColor(Color.TRANSPARENT);

                mContactLayout = (LinearLayout) mView.findViewById(R.id.layout_content_contact);
                mContactLayout.setBackgroundColor(Color.TRANSPARENT);

                mMailLayout = (LinearLayout) mView.findViewById(R.id.layout_email);
                mMailLayout.setBackgroundColor(Color.TRANSPARENT);

                mPhoneLayout = (LinearLayout) mView.findViewById(R.id.layout_phonenumber);
                mPhoneLayout.setBackgroundColor(Color.TRANSPARENT);

                mWebsiteLayout = (LinearLayout) mView.findViewById(R.id.layout_website);
                mWebsiteLayout.setBackgroundColor(Color.TRANSPARENT);

                mScrollView.setBackgroundColor(bg_color);

                mMapView = (MapView) mView.findViewById(R.id.mapview);
                // The MapView gets onCreate with the saved state here; the resume, pause, destroy
                // and low-memory calls below forward the rest of its lifecycle.
                mMapView.onCreate(savedInstanceState);

                if (mHasTopMargin) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
                    // For example, a default top margin of 100 gives the map a top margin of 90.
                    params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity) - 10;
                    mMapView.setLayoutParams(params);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle){
        super.onCreate(savedInstanceBundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // mMapView is null if onCreateView failed before binding it. getContent runs on every
            // resume, so the UI is refilled and the map requested again each time.
            if (mMapView != null) mMapView.onResume();
            getContent();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // No null check here; a missing MapView throws, and the exception is caught and
            // printed.
            mMapView.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try{
            mMapView.onLowMemory();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * There are three cases: a held Content is shown at once; a null Content with an id is fetched
     * first; and with neither, nothing happens and the page stays empty.
     */
    private void getContent() {
        if (mContent == null) {
            if (mContentID != null) {
                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("parent_id", mContentID);
                mSDK.getContentPool(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content content) {
                        // mContent is set before getMapAsync, so the map callback can read its
                        // coordinates.
                        mContent = content;
                        mMapView.getMapAsync(mOnMapReadyCallback);
                        initUI();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On a failed request the page is only logged and never filled.
                        error.printStackTrace();
                    }
                });
            }
        } else {
            mMapView.getMapAsync(mOnMapReadyCallback);
            initUI();
        }
    }

    private void initUI() {
        try{
            mImage = mContent.getImage();
            // Passed with a radius argument of 10 to BlurTransformation for the blurred
            // background.
            float blur_scaling = 1f;

            if (mImage != null && !mImage.isEmpty()) {

                // The same URL is loaded three times: once into the content image, then plain and
                // then blurred into the background. Picasso replaces an earlier pending request
                // for the same ImageView, so the blurred load is the one meant to end up in the
                // background.
                Picasso.with(mActivity)
                        .load(mImage)
                        .into(mContentImage);

                Picasso.with(mActivity)
                        .load(mImage)
                        .into(mBackgroundImage);


                Picasso.with(mActivity)
                        .load(mImage)
                        .transform(new BlurTransformation(mActivity, 10, blur_scaling))
                        .into(mBackgroundImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The root view is made visible whether the blurred image loads or
                                // fails, but only when the content has an image.
                                mView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                mView.setVisibility(View.VISIBLE);
                            }
                        });
            }

            mContentTitle.setText(mContent.getTitle());
            mContentContent.setText(Html.fromHtml(mContent.getContent()));

            // The email row is hidden when the address is null or empty; its click listener is
            // still attached later.
            if(mContent.getEMail() == null || mContent.getEMail().equals("")) {
                mMailLayout.setVisibility(View.GONE);
            }

            if(mContent.getPhoneNumber() == null || mContent.getPhoneNumber().equals("")) {
                mPhoneLayout.setVisibility(View.GONE);
            }

            try{
                // The website row is hidden when there are no URLs or the first link is empty. A
                // null URL list throws a NullPointerException, which the outer catch takes, and
                // the rest of initUI is skipped.
                if(mContent.getUrls().size() == 0 || mContent.getUrls().get(0).getLink().equals("")) {
                    mWebsiteLayout.setVisibility(View.GONE);
                }
            }
            catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }

            // The address block is hidden only when all three parts are null. Empty strings keep
            // it shown with blank text.
            if(mContent.getStreet() == null && mContent.getPostalCode() == null && mContent.getCity() == null) {
                mContactLayout.setVisibility(View.GONE);
            }

            mStreet.setText(mContent.getStreet());
            mPostalNumber.setText(mContent.getPostalCode());
            mCity.setText(mContent.getCity());

            // The "|" separators are removed for display and dialling; for example "0123|456"
            // shows and dials as "0123456".
            String numbers_only = mContent.getPhoneNumber() == null ? null : mContent.getPhoneNumber().replace("|", "");
            mPhoneNumber.setText(numbers_only);

            // The number is tappable only when CALL_PHONE is already granted, because ACTION_CALL
            // needs that permission. Otherwise the number is shown but nothing happens on a tap.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                handlePhoneNumber();
            }

            mEmail.setText(mContent.getEMail());
            handleEmail();

            try {
                // An empty URL list throws here; the catch skips handleWebsite, so no link
                // listener is attached.
                mWebsite.setText(mContent.getUrls().get(0).getLink());
                handleWebsite();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Runs last, after every view is filled, and is skipped if any earlier step threw.
            WSUtils.addToAppIndex(mActivity, mContent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The scroll view is hidden after the base class has handled the back press.
        mScrollView.setVisibility(View.GONE);
    }

    private OnMapReadyCallback mOnMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            // The map's own location button is turned off. The blue location dot is enabled below
            // only when both the fine and coarse location permissions are granted.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }

            // Initializes the Maps classes before CameraUpdateFactory is used below.
            MapsInitializer.initialize(getActivity());

            LatLng marker = new LatLng(mContent.getLatitude(), mContent.getLongitude());
            mMap.addMarker(new MarkerOptions().position(marker).title(mContent.getTitle()));
            // Zoom level 15 centres the camera on the single marker at close street level.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker, 15);
            mMap.moveCamera(update);
        }
    };

    private void handlePhoneNumber() {

        mPhoneNumber.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tel_prefix is the resource string put in front of the number to form the
                        // URI that ACTION_CALL dials.
                        String phone = getString(R.string.tel_prefix);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // The tel_prefix string resource is joined to the number without its "|"
                        // separators.
                        Uri data = Uri.parse(phone.concat(mContent.getPhoneNumber().replace("|", "")));
                        intent.setData(data);
                        // The number is read again from mContent at click time, so it uses
                        // whatever Content is current.
                        startActivityForResult(intent, 0);
                    }
                });
    }

    private void handleEmail() {

        mEmail.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = getString(R.string.email_prefix);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The email_prefix resource is joined to the raw address. A null address
                        // would make the concatenation produce the text "null".
                        Uri data = Uri.parse(email.concat(mContent.getEMail()));
                        intent.setData(data);
                        startActivityForResult(intent, CONTACT_REQUEST);
                    }
                });
    }

    private void handleWebsite() {

        mWebsite.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String web = getString(R.string.web_prefix);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The first URL is read at click time and prefixed with web_prefix, then
                        // opened with ACTION_VIEW.
                        Uri data = Uri.parse(web.concat(mContent.getUrls().get(0).getLink()));
                        intent.setData(data);
                        startActivityForResult(intent, CONTACT_REQUEST);
                    }
                });
    }

    /**
     * Results from the contact intents are received but not acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

}
