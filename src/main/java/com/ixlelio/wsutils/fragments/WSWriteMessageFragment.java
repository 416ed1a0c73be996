/*
 * Shows a screen where the user writes a message for a channel and sends it through the SDK. The
 * fragment either writes a new message or edits an existing one, depending on whether a Message
 * was passed in. It colours the editor and its layouts either from the edited message or from a
 * random pick of the channel's colours. Each resume builds a GuidelineHandler, which may cover the
 * screen with the channel's guideline popup until the user accepts or declines. A successful send,
 * a decline or a back press reports to the host activity through DataPassListener and then
 * finishes that activity.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.location.GNTLocation;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Message;

import java.util.Random;

public class WSWriteMessageFragment extends WSFragment {
    /**
     * Passed as the source argument in every DataPassListener.passData call, so the host can tell
     * which fragment is reporting.
     */
    public static final String TAG = "WSWriteMessageFragment";
    private View mView;

    /**
     * Both the colour list and the terms ID are read from this, so every newInstance path must set
     * it before the view is created or resumed.
     */
    private Channel mChannel;
    private String mChannelID;
    /**
     * Null means a new message is being written; when it is non-null, its colour and key are
     * reused.
     */
    private Message mMessage;
    /**
     * Set in onAttach, which requires the host activity to implement DataPassListener.
     */
    private DataPassListener mPassData;
    private String mMessageKey;
    /**
     * Created in the send button's click handler; the empty-text check and the send callbacks
     * dismiss it.
     */
    private ProgressDialog mProgressDialog;

    private WorldShakingSDK mSDK;
    private Button mButtonSend;
    private GNTEditText mWriteMessage;
    private RelativeLayout mParentLayout;
    private RelativeLayout mChildLayout;


    /**
     * Builds the fragment for editing an existing message. The key may be null, in which case
     * sendMessage falls back to the message's own key.
     */
    public static WSWriteMessageFragment newInstance(WorldShakingSDK SDK,
                                               Channel channel, Message message, String key) {
        WSWriteMessageFragment fragment = new WSWriteMessageFragment();
        fragment.setSDK(SDK);
        fragment.setChannel(channel);
        // The channel ID is copied out once here, and sendMessage sends to this copy rather than
        // to the channel object.
        fragment.setChannelID(channel.getChannel());
        fragment.setMessage(message);
        fragment.setMessageKey(key);
        return fragment;
    }

    /**
     * Builds the fragment for a new message; the message and key stay null.
     */
    public static WSWriteMessageFragment newInstance(WorldShakingSDK SDK,
                                               Channel channel) {
        WSWriteMessageFragment fragment = new WSWriteMessageFragment();
        fragment.setSDK(SDK);
        fragment.setChannel(channel);
        fragment.setChannelID(channel.getChannel());
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater
                .inflate(R.layout.fragment_write_message, container, false);
        try {
            // Asks for location permission, or refreshes the device location if it is already
            // granted, as soon as the view is built.
            checkLocationPermission();

            mParentLayout = (RelativeLayout) mView
                    .findViewById(R.id.write_message_parent_layout);
            mChildLayout = (RelativeLayout)mView.findViewById(R.id.write_message_child_layout);
            mWriteMessage = (GNTEditText) mView
                    .findViewById(R.id.write_message);
            mButtonSend = (Button) mView.findViewById(R.id.button_send);

            // All three listeners only reset the text colour to white; none of them changes the
            // text.
            mWriteMessage.setOnKeyBoardListener(mKeyBoardListener);
            mWriteMessage.setOnTouchListener(mEditTextTouchListener);
            mWriteMessage.setOnEditorActionListener(mEditorListener);
            Drawable button_drawable = mActivity.getResources().getDrawable(
                    R.drawable.button_background_dark);
            mButtonSend.setBackground(button_drawable);

            mButtonSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The dialog is shown before sendMessage runs, so every exit from sending must
                    // dismiss it. hasMessageText and both callbacks do so.
                    mProgressDialog = ProgressDialog.show(mActivity, null,
                            mActivity.getString(R.string.message_sending),
                            true);
                    sendMessage();
                }
            });

            try {

                // For a new message, one colour is drawn at random from the channel. For example,
                // with three colours nextInt(3) yields 0 to 2, and that entry is parsed once for
                // each of the three views.
                if (mMessage == null) {

                    String randomColor = mChannel.getColors().get(
                            new Random().nextInt(mChannel.getColors().size()));

                    mWriteMessage.setBackgroundColor(Color
                            .parseColor(randomColor));
                    mParentLayout
                            .setBackgroundDrawable(new ColorDrawable(Color
                                    .parseColor(randomColor)));
                    mChildLayout.setBackgroundDrawable(new ColorDrawable(Color
                            .parseColor(randomColor)));
                } else {
                    mWriteMessage
                            .setBackgroundColor(Color.parseColor(mMessage
                                    .getColor()));
                    mParentLayout.setBackgroundDrawable(new ColorDrawable(Color
                            .parseColor(mMessage.getColor())));
                    mChildLayout.setBackgroundDrawable(new ColorDrawable(Color
                            .parseColor(mMessage.getColor())));
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                mWriteMessage.setBackgroundColor(GNTDefaultSettings
                        .getInstance().getStyle().getColors()
                        .getPrimary_color());
                mParentLayout
                        .setBackgroundDrawable(new ColorDrawable(
                                GNTDefaultSettings.getInstance().getStyle()
                                        .getColors().getPrimary_color()));
                mChildLayout.setBackgroundDrawable(new ColorDrawable(
                        GNTDefaultSettings.getInstance().getStyle().getColors()
                                .getPrimary_color()));
            }

            // Forces the soft keyboard open so that typing can start immediately.
            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * Hides the keyboard before pausing, so that it does not stay open over whatever screen comes
     * next.
     */
    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWriteMessage.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        //check if guideline is agreed or show the guideline popup

        new GuidelineHandler();
        super.onResume();
    }

    /**
     * Runs when the send button is clicked. It refreshes the location, rejects empty text, works
     * out the colour and key, and hands everything to the SDK with mCallback.
     */
    private void sendMessage() {

        try {

            // The permission check is run again because permission may have been granted after the
            // view was created.
            checkLocationPermission();

            if (hasMessageText()) {

                // If picking a colour below throws one of the caught exceptions, this initial
                // value is sent unchanged.
                String color = "";

                try {

                    // This is a separate random draw from the one made in onCreateView.
                    if (mMessage == null)
                        color = mChannel.getColors().get(
                                new Random().nextInt(mChannel.getColors()
                                        .size()));
                    else
                        color = mMessage.getColor();

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                String message = mWriteMessage.getText().toString();
                // Without an explicit key, the edited message's key is used. A new message sends
                // an empty key, as the channel's writer does, so a fresh key is made for it.
                if (mMessageKey == null)
                    mMessageKey = mMessage != null ? mMessage.getMessageKey() : "";

                // The request completes asynchronously, so the progress dialog stays up until
                // mCallback runs.
                mSDK.sendMessage(mChannelID, color, message, mMessageKey,
                        mCallback);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only an exactly empty string is rejected, so text that is just spaces is still sent. On
     * rejection it also dismisses the progress dialog and shows a toast.
     */
    private boolean hasMessageText() {

        if (mWriteMessage.getText().toString().equals("")) {
            mProgressDialog.dismiss();

            Toast.makeText(mActivity.getBaseContext(),
                    getString(R.string.message_empty), Toast.LENGTH_SHORT).show();

            return false;
        } else
            return true;
    }

    /**
     * Handles the send request. The response is treated as a failure only if its string form
     * contains the word error anywhere.
     */
    private GNTRequestUtils.GNTRequestCallback mCallback = new GNTRequestUtils.GNTRequestCallback() {

        @Override
        public void onSuccess(Object jsonObject) {
            GNTLog.d(jsonObject.toString());
            mProgressDialog.dismiss();
            if (!jsonObject.toString().contains("error")) {
                Toast.makeText(
                        mActivity,
                        getString(R.string.message_send_ok),
                        Toast.LENGTH_SHORT).show();
                // A successful send leaves the screen through onBackPressed, which also notifies
                // the host and finishes the activity.
                onBackPressed();
            } else {
                Toast.makeText(
                        mActivity,
                        getString(R.string.message_send_failure),
                        Toast.LENGTH_SHORT).show();
            }


        }

        // A network error dismisses the dialog without any toast, and the user stays on the screen
        // with the text intact.
        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Always reports success true to the host, hides the keyboard and finishes the whole activity,
     * not just this fragment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mPassData.passData(TAG, null, true);
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWriteMessage.getWindowToken(), 0);
        mActivity.finish();
    }

    /*
     * Checking if the attaching activity is inherit from the Interface Class
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPassData = (DataPassListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DataPassListener");
        }
    }

    /**
     * Runs either a request or a location refresh, never both. The request result is not awaited
     * here.
     */
    private void checkLocationPermission() {

        if (!GNTPermission.isPermissionGranted(mActivity, GNTPermission.LOCATION_PERMISSION))

            GNTPermission.requestPermission(mActivity, GNTPermission.LOCATION_PERMISSION);

        else
            GNTLocation.updateDeviceLocation(mActivity);
    }

    /**
     * Overrides the base class setter and stores the SDK used both for sending and for loading
     * guidelines.
     */
    @Override
    public void setSDK(WorldShakingSDK SDK) {
        this.mSDK = SDK;
    }

    public void setChannelID(String channelID) {
        this.mChannelID = channelID;
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }

    public void setMessage(Message message) {
        this.mMessage = message;
    }

    /**
     * Messages sent with a key, the key could be passed here
     */
    public void setMessageKey(String key) {
        this.mMessageKey = key;
    }

    /**
     * Used for handling the guideline agreement shown before the user
     * sending a message
     */
    private class GuidelineHandler {
        /**
         * Popup views and the loaded guideline content. mContent stays null until the content
         * request succeeds.
         */
        private PopupWindow mPopupWindow;
        private TextView     mAccept;
        private TextView mDecline;
        private TextView mGuidelines;
        private Content mContent;

        /**
         * The popup appears only when the stored agreement ID differs from the channel's terms ID
         * and that terms ID is not the default. Otherwise the keyboard is hidden.
         */
        private GuidelineHandler(){

            if (!hasGuidelinesAgreed() && !mChannel.getTermsId().equals(WSGlobals.DEFAULT_GUIDELINE_ID)) {
                handleGuidlinesAgreement();
            }else{
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mWriteMessage.getWindowToken(), 0);
            }



        }

        /**
         * Handling the guideline agreement popup screen
         */
        private void handleGuidlinesAgreement() {
            try {

                LayoutInflater layoutInflater = (LayoutInflater) mActivity
                        .getBaseContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.guidelines,
                        null);

                // The popup fills the whole screen, so it blocks the editor until Accept or
                // Decline is chosen.
                mPopupWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setContentView((popupView));
                mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
                mAccept = (TextView) popupView
                        .findViewById(R.id.accept);
                mDecline = (TextView) popupView
                        .findViewById(R.id.decline);
                mGuidelines = (TextView) popupView
                        .findViewById(R.id.guidelines);

                // Showing the popup is posted to the view's queue so that it runs after the view
                // is attached to a window, since a PopupWindow needs a window token to show.
                mView.post(new Runnable() {
                    public void run() {
                        mPopupWindow.showAtLocation(mView,
                                Gravity.CENTER, 0, 0);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The content request is sent after the popup is set up, and its text fills the popup
            // when the request returns. If inflation above failed, mAccept is null and the
            // listener setup that follows throws.
            getGuidelines();
            mAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The agreement is stored only once the guideline content has loaded, since
                    // its ID is what gets stored.
                    saveGuidelinesAgreed();
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Accepting reopens the keyboard that the editor had forced open in
                    // onCreateView.
                    imm.toggleSoftInput(
                            InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                    mPopupWindow.dismiss();
                }
            });
            // Declining leaves the whole screen the same way a back press does, so no message can
            // be sent without accepting.
            mDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    mPopupWindow.dismiss();
                }
            });

        }

        /**
         * Requests the channel's terms content by ID. The last argument is passed to the SDK
         * unchanged.
         */
        private void getGuidelines() {

            ArrayMap<String, String> options = new ArrayMap<String, String>();
            options.put("id", mChannel.getTermsId());

            mSDK.getContent(options, mGuidelinesCallback,
                    "guidelines");
        }

        /**
         * On success it stores the content and fills the popup; on error it only logs, leaving the
         * guideline text empty.
         */
        private GNTRequestUtils.GNTRequestCallback<Content> mGuidelinesCallback = new GNTRequestUtils.GNTRequestCallback<Content>() {

            @Override
            public void onSuccess(Content content) {
                mContent = content;
                setupGuidelines();
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        };

        /**
         *  Update Ui with the guidelines content
         */
        private void setupGuidelines(){
            // Renders the content body as HTML and also sets the action bar title to the content's
            // title. Failures are only logged.
            try {
                mGuidelines.setText(Html.fromHtml(mContent.getContent()));
                mActivity.getSupportActionBar().setTitle(
                        mContent.getTitle());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Saving guidelines agreement within the app's shared preference
         */
        private void saveGuidelinesAgreed(){
            // Writes to preferences named after the app's package, the same file that
            // hasGuidelinesAgreed reads.
            SharedPreferences settings = mActivity.getSharedPreferences(
                    mActivity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (mContent != null) editor.putString(WSGlobals.GUIDELINES_AGREEMENT_ID, mContent.getId());
            editor.apply();
            // Reports success to the host even when no ID could be stored.
            mPassData.passData(TAG, null, true);
        }

        /**
         * Checking if the user has agreed to the guidelines from the app's shared preference
         *
         * @return  true if the user has agreed, false otherwise
         */
        private boolean hasGuidelinesAgreed(){
            // When nothing is stored, the default ID is returned. For example, with stored ID A
            // and channel terms ID A the result is true; with channel terms ID B it is false. With
            // nothing stored, the result is true only for a channel that uses the default ID.
            SharedPreferences settings = mActivity.getSharedPreferences(
                    mActivity.getPackageName(), Context.MODE_PRIVATE);
            String termsId = settings.getString(WSGlobals.GUIDELINES_AGREEMENT_ID, WSGlobals.DEFAULT_GUIDELINE_ID);
            return termsId.equals(mChannel.getTermsId());
        }
    }



    /**
     * Keyboard listener to set the text color back to white when the user presses back
     */
    GNTEditText.GNTKeyboardListener mKeyBoardListener = new GNTEditText.GNTKeyboardListener() {

        // Called when the keyboard is closed with back. It resets the colour only when the editor
        // is empty.
        @Override
        public void onImeBack(GNTEditText editText, String text) {

            if (text.isEmpty()) {
                mWriteMessage.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * Editor listener to set the text color back to white if the edit ttext has no text
     */
    TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getText().toString().isEmpty()) {
                mWriteMessage.setTextColor(Color.WHITE);
            }
            // Returning false leaves the action to the editor's default handling.
            return false;
        }
    };

    /**
     * Touch listener to make sure the edit text text color is white when the user is writing a message
     */
    View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Every touch sets the colour to white. Returning false lets the touch still reach the
            // editor to place the cursor and open the keyboard.
            mWriteMessage.setTextColor(Color.WHITE);
            return false;
        }
    };

    /**
     * Implemented by the host activity. This fragment always passes null content, with success set
     * to true.
     */
    public interface DataPassListener {
        public void passData(String source, Content content, boolean success);
    }
}
