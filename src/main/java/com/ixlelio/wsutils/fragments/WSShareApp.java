package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ixlelio.gntutils.GNTShare;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;

/**
 * Full-screen popup offering to share the SDK's app link. The Facebook, Twitter and WhatsApp
 * buttons appear only when those apps are installed; email is always offered.
 */
public class WSShareApp {
    private View mView;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private WorldShakingSDK mSDK;
    private WSMainActivity mActivity;
    private GNTShare mShare;

    //Facebook callback for sharing dialog
    private FacebookCallback<Sharer.Result> mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        /**
         * Called when the post on facebook succeeded
         */
        @Override
        public void onSuccess(Sharer.Result result) {
            // Only a successful Facebook post dismisses the popup. Cancel and error leave it open
            // so the user can choose again.
            mPopupWindow.dismiss();
            Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.sharing_ok), Toast.LENGTH_SHORT).show();
        }

        /**
         * Called when the user cancel the post on facebook
         */
        @Override
        public void onCancel() {
        }

        /**
         * Called when there is an error during the post on facebook
         */
        @Override
        public void onError(FacebookException error) {
            Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.default_error_message), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Constructor
     */
    public WSShareApp() {
    }

    /**
     * Create a pop up window and display it on screen
     *
     * @param activity Activity
     * @param SDK      SDK
     * @param view     View
     */
    public void createPopUpWindow(WSMainActivity activity, WorldShakingSDK SDK, View view) {
        mView = view;
        mActivity = activity;
        // The callback is passed here so Facebook share results come back to this class. It must
        // exist before any button is clicked.
        mShare = new GNTShare(mActivity, mFacebookCallback);
        setSDK(SDK);
        //We need to get the instance of the LayoutInflater, use the context of this activity
        LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the view from a predefined XML layout
        mPopupView = layoutInflater.inflate(R.layout.share_app, null);

        // MATCH_PARENT on both axes makes the popup cover the whole window.
        mPopupWindow = new PopupWindow(
                mPopupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(mPopupView);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        initView();
        // Posting defers showing until the anchor view's message queue runs, after it is attached
        // to a window. Showing a popup without a window token fails.
        mView.post(new Runnable() {
            public void run() {
                mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Initiate the view of the popup
     */
    private void initView() {
        // Any exception here stops the rest of the setup, including click listeners and hiding
        // buttons for apps that are not installed.
        try {
            Button share_facebook = (Button) mPopupView.findViewById(R.id.share_facebook);
            Button share_twitter = (Button) mPopupView.findViewById(R.id.share_twitter);
            Button share_whatsapp = (Button) mPopupView.findViewById(R.id.share_whatsapp);
            Button share_email = (Button) mPopupView.findViewById(R.id.share_email);
            Button button_close = (Button) mPopupView.findViewById(R.id.button_close);

            // One drawable instance is shared by all five buttons, so a change to its state or
            // alpha shows on all of them.
            Drawable button_drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            share_facebook.setBackground(button_drawable);
            share_twitter.setBackground(button_drawable);
            share_whatsapp.setBackground(button_drawable);
            share_email.setBackground(button_drawable);
            button_close.setBackground(button_drawable);

            // OR-ing adds the underline and keeps the flags the button already had.
            share_facebook.setPaintFlags(share_facebook.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            share_twitter.setPaintFlags(share_twitter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            share_whatsapp.setPaintFlags(share_whatsapp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            share_email.setPaintFlags(share_email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            button_close.setPaintFlags(button_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            share_facebook.setOnClickListener(mOnFaceBookShareClickListener);
            share_twitter.setOnClickListener(mOnTwitterShareClickListener);
            share_whatsapp.setOnClickListener(mOnShareWhatsAppClickListener);
            share_email.setOnClickListener(mOnEmailShareClickListener);

            if(GNTShare.isPackageInstalled(mActivity.getBaseContext(), "com.facebook.katana") == false){
                share_facebook.setVisibility(View.GONE);
            }

            if(GNTShare.isPackageInstalled(mActivity.getBaseContext(), "com.twitter.android") == false){
                share_twitter.setVisibility(View.GONE);
            }

            if(GNTShare.isPackageInstalled(mActivity.getBaseContext(), "com.whatsapp") == false){
                share_whatsapp.setVisibility(View.GONE);
            }

            button_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    // Closing reports CLOSE_POPUP with the tag "wsshareapp" to the activity. A
                    // Facebook success dismisses the popup without this report.
                    mActivity.onFragmentActionCallback(WSMainActivity.CLOSE_POPUP, "wsshareapp", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manage the click on facebook share click event
     */
    private View.OnClickListener mOnFaceBookShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link is read from mSDK at click time, so setSDK must have run first;
            // createPopUpWindow does this.
            mShare.shareFacebookLink(mSDK.getShareAppLink());
        }
    };

    /**
     * Manage the click on twitter share click event
     */
    private View.OnClickListener mOnTwitterShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GNTShare.shareText(mActivity, mSDK.getShareAppLink(), "com.twitter.android");
        }
    };

    /**
     * Manage the click on WhatsApp share click event
     */
    private View.OnClickListener mOnShareWhatsAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GNTShare.shareText(mActivity, mSDK.getShareAppLink(), "com.whatsapp");
        }
    };

    /**
     * Manage the click on email share click event
     */
    private View.OnClickListener mOnEmailShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GNTShare.shareTextOnGMail(mActivity, mSDK.getShareAppLink(), null, null);
        }
    };

    /**
     * Allows to set the SDK
     */
    public void setSDK(WorldShakingSDK SDK) {
        mSDK = SDK;
    }
}
