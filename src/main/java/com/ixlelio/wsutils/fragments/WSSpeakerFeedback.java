/*
 * Shows a speaker's feedback text together with a button for asking a question. Every onResume
 * requests the content groups for the stored id; the shared callback stores the result, and
 * updateUI renders the HTML text and wires the button. A tap on the button sends the user to login
 * through the activity when no session is active, and otherwise opens the question screen for this
 * content.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTTextView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.Session;

public class WSSpeakerFeedback extends WSFragment {
    private View mView;
    private GNTTextView mText;
    private Content mContent;
    private String mSearchQuery;
    private String mContentID;
    private GNTButton mButtonQuestion;
    private WorldShakingSDK mSDK;
    /**
     * One callback is reused for every request. Errors are ignored, so the text stays empty and
     * the button keeps no click listener.
     */
    private GNTRequestUtils.GNTRequestCallback mCallback = new GNTRequestUtils.GNTRequestCallback<Content>() {
        @Override
        public void onSuccess(Content response) {
            mContent = response;
            updateUI();
        }

        @Override
        public void onError(Throwable error) {
        }
    };

    public WSSpeakerFeedback() {
        // Required empty public constructor
    }


    /**
     * searchQuery is only stored; nothing in this class reads it.
     */
    public static WSSpeakerFeedback newInstance(WorldShakingSDK sdk, String contentId, String searchQuery) {
        WSSpeakerFeedback fragment = new WSSpeakerFeedback();
        fragment.setSDK(sdk);
        fragment.setContentID(contentId);
        fragment.setSearchQuery(searchQuery);
        return fragment;
    }

    /**
     * The given content is shown only until onResume's request replaces it with the fetched result
     * for the same id.
     */
    public static WSSpeakerFeedback newInstance(WorldShakingSDK sdk, Content content) {
        WSSpeakerFeedback fragment = new WSSpeakerFeedback();
        fragment.setSDK(sdk);
        fragment.setContent(content);
        fragment.setContentID(content.getId());
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_speaker_feedback, container, false);
        // Styles the button as underlined white text on a dark background; a failure here is
        // printed and the view is still returned.
        try {
            mText = (GNTTextView) mView.findViewById(R.id.content);
            mButtonQuestion = (GNTButton) mView.findViewById(R.id.button_question);
            mButtonQuestion.setTextColor(Color.WHITE);
            mButtonQuestion.setPaintFlags(mButtonQuestion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            Drawable button_drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mButtonQuestion.setBackground(button_drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here reloads the content each time the fragment comes back to the foreground,
        // not only on first creation.
        try {
            getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getContent() {
        ArrayMap<String, String> options = new ArrayMap<>();
        // Only the id is sent; "wsspeakerfeedback" is the request tag.
        options.put("id", mContentID);
        mSDK.getContentGroups(options, mCallback, "wsspeakerfeedback");
    }

    private void updateUI() {
        try {
            mText.setText(Html.fromHtml(mContent.getContent()));
            mText.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_text_color());
            // The listener is attached only after content arrives, so taps made before then do
            // nothing.
            mButtonQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askQuestion();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void askQuestion() {
        // A null Session and an inactive one are both treated as logged out; the activity receives
        // NOT_LOGGED_IN together with this fragment's tag and content.
        if (Session.getInstance() == null || !Session.getInstance().isSessionActive()) {
            // no active session: ask the activity to handle login
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsspeakerfeedback", mContent);
        } else {
            WSFragmentActivity.launchQuestionFragment(mActivity, mContent);
        }
    }

    @Override
    public void setSDK(WorldShakingSDK sdk) {
        mSDK = sdk;
    }

    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    public void setContent(Content content) {
        this.mContent = content;
    }

    public void setSearchQuery(String searchQuery) {
        this.mSearchQuery = searchQuery;
    }
}
