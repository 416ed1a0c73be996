/*
 * Extends the overlay camera with a panel shown after capture: onPictureCaptured stores the
 * picture and shows the panel, whose buttons drop it, share it through the system or Facebook, or
 * upload it through the SDK. retake hides the panel and restarts the preview. It runs on the drop
 * button, on a Facebook share that succeeds or is cancelled, and right after an upload starts.
 * onActivityResult forwards results to the Facebook callback manager so the share callback fires.
 * The nested SelfieCamPage fragment looks up a menu entry by page type on its first resume and
 * passes the entry's id to WSCameraActivityBoards.launch.
 */
package com.ixlelio.wsutils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ixlelio.gntutils.GNTShare;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;

/**
 * The selfie camera: after a capture (with the chosen overlay drawn on it) the picture can be
 * dropped, shared through the system or Facebook, or uploaded to the container of the camera's
 * Content.
 */
public class WSShareCameraActivity extends WSCameraActivity {
    private View mUploadInteraction;
    /**
     * The last captured picture, read by the share and upload buttons and replaced on each
     * capture.
     */
    private Bitmap mPicture;
    private GNTShare mShare;

    /**
     * The menu page of the selfie camera: it opens the camera for its menu entry once.
     */
    public static WSFragment newInstance(String pagetype) {
        // Returns the nested fragment, not an activity; the page type is written straight into its
        // private field, which the outer class can reach.
        SelfieCamPage page = new SelfieCamPage();
        page.mPageType = pagetype;
        return page;
    }

    @Override
    protected ContentAdapter createOverlayAdapter() {
        return new ContentAdapter(this, ContentAdapter.SHARE_CAMERA_OVERLAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the layout, so it must run before the findViewById calls below.
        super.onCreate(savedInstanceState);
        mUploadInteraction = findViewById(R.id.layout_upload_interaction);
        mShare = new GNTShare(this, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                retake();
            }

            @Override
            public void onCancel() {
                retake();
            }

            @Override
            public void onError(FacebookException error) {
                // On a Facebook error the panel stays open, so another option can still be chosen.
                error.printStackTrace();
            }
        });
        findViewById(R.id.upload_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retake();
            }
        });
        findViewById(R.id.upload_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GNTShare.shareBitmapOnSystem(WSShareCameraActivity.this, mPicture, "Foto", progress());
            }
        });
        findViewById(R.id.upload_share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShare.shareFacebookImage(WSShareCameraActivity.this, mPicture, progress());
            }
        });
        findViewById(R.id.upload_perform_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private ProgressDialog progress() {
        // A new indeterminate dialog is shown on each click and handed to the share call.
        return ProgressDialog.show(this, null, getString(R.string.loading), true);
    }

    @Override
    protected void onPictureCaptured(Bitmap picture) {
        mPicture = picture;
        mUploadInteraction.setVisibility(View.VISIBLE);
    }

    private void retake() {
        mUploadInteraction.setVisibility(View.GONE);
        restartPreview();
    }

    private void upload() {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("foraction", "produce");
        // mContent is set only after the overlay request has succeeded.
        options.put("container_id", mContent.getDestination());
        options.put("description", mContent.getTitle());
        options.put("content_name", "");
        mSDK.uploadImage(mPicture, options, new GNTRequestUtils.GNTRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(WSShareCameraActivity.this, getString(R.string.camera_upload_ok), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(WSShareCameraActivity.this, getString(R.string.camera_upload_failed), Toast.LENGTH_LONG).show();
            }
        }, null);
        // The request is asynchronous, so the panel closes and the preview restarts at once; the
        // toast reports the outcome later.
        retake();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook share dialog returns through this result, so the callback manager must see
        // it for the FacebookCallback set in onCreate to run.
        mShare.getFaceBookCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds its menu entry by page type and opens the share camera with the entry's content id
     * (else its container id).
     */
    public static class SelfieCamPage extends WSFragment {
        private String mPageType;
        /**
         * Guards the launch so that resuming this fragment again does not reopen the camera; it is
         * reset only when a new fragment is created.
         */
        private boolean mOpened = false;

        @Override
        public void onResume() {
            super.onResume();
            if (!mOpened) {
                mOpened = true;
                WSCameraActivityBoards.launch(mActivity, menuEntryId());
            }
        }

        private String menuEntryId() {
            for (WSSettings.WSMenu entry : WSSettings.defaultSettings.getMenus().getMain()) {
                WSSettings.WSMenuSettings settings = entry.getSettings();
                if (mPageType.equals(settings.getPagetype())) {
                    // The content id wins when it is present; for example, an entry with only a
                    // container id returns that container id.
                    return settings.getContent_id() != null ? settings.getContent_id() : settings.getContainer_id();
                }
            }
            // When no entry has the page type, null is passed to launch as it is.
            return null;
        }
    }
}
