/*
 * Lets the user type a question and sends it with the Content's destination and title through the
 * SDK. send trims the text, refuses an empty one with a toast, and shows a progress dialog while
 * the request runs. When a reply arrives, the dialog is dismissed. The activity finishes only when
 * the reply has no "error" in it. Otherwise, or on a network error, a failure toast appears and
 * the typed text stays for another try.
 */
package com.ixlelio.wsutils.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * A question to a speaker: the text is sent as a post to the speaker's container, titled with the
 * speaker's title, and the screen closes once it is sent.
 */
public class WSQuestionFragment extends WSFragment {
    private Content mContent;
    private EditText mQuestion;
    private ProgressDialog mProgressDialog;

    public static WSQuestionFragment newInstance(WorldShakingSDK sdk, Content content) {
        WSQuestionFragment fragment = new WSQuestionFragment();
        fragment.setSDK(sdk);
        fragment.mContent = content;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        mQuestion = (EditText) view.findViewById(R.id.write_question);
        view.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        // Because of the trim, input of only spaces counts as empty and is never sent.
        String question = mQuestion.getText().toString().trim();
        if (question.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is indeterminate, and each callback below dismisses it before anything else.
        mProgressDialog = ProgressDialog.show(mActivity, null, getString(R.string.message_sending), true);
        mSDK.sendQuestion(mContent.getDestination(), mContent.getTitle(), question, new GNTRequestUtils.GNTRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                // Success is decided by a plain substring test on the reply text: the word "error"
                // anywhere in it counts as a failure.
                if (!response.contains("error")) {
                    Toast.makeText(mActivity, getString(R.string.message_send_ok), Toast.LENGTH_SHORT).show();
                    // Finishing the activity closes this screen after the success toast has been
                    // queued with the activity context.
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                mProgressDialog.dismiss();
                Toast.makeText(mActivity, getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
