/*
 * Runs a camera screen that captures photos for a board and lets the user upload, share or discard
 * each one. onCreate opens the camera into a preview layout and wires the buttons. A capture hides
 * the camera controls, shows the upload controls and adds the scaled bitmap to mCapturedImageList.
 * Cancel, upload, and a finished Facebook share or cancel each bring the preview back through
 * restartCameraView or startPreview. The camera is released on pause, destroy and back, and
 * reopened in onResume, so mCamera, mParameters and mCameraId must always describe the same open
 * camera.
 */
package com.ixlelio.wsutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.camera.GNTCamera;
import com.ixlelio.gntutils.camera.GNTCameraImageOperator;
import com.ixlelio.gntutils.camera.GNTCameraPreview;
import com.ixlelio.gntutils.camera.GNTCameraSettings;
import com.ixlelio.gntutils.network.GNTMultipartRequest;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTRelativeLayout;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The camera screen for uploading images to a board.
 * Once the activity is launched, it shows the camera preview, captures images and shows an
 * interface to upload them or cancel them for retaking. The captured images can also be shared
 * through a share intent or the Facebook share dialog.
 */
public class WSCameraActivityBoards extends AppCompatActivity {

    /**
     * Request code used when the activity is launched with a board.
     */
    public static final int RETURN_BOARDS = 0;

    /**
     * Request code used when the activity is launched with a content id.
     */
    public static final int RETURN_SELFIE_CAM = 1;

    /**
     * Package name checked through isPackageExisted in onCreate; if it is not installed, the
     * Facebook button is hidden.
     */
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Used in two places: as the target width and height when scaling captures, and as the minimum
     * for both preview dimensions in setPreviewPictureSizes.
     */
    private static final int IMAGE_SIZE = 800;
    private static final String TAG = Activity.class.getName();

    /**
     * Set to this in onCreate so the anonymous listeners and the upload task can pass the activity
     * as a Context.
     */
    private WSCameraActivityBoards mActivity;
    private FrameLayout mCameraPreviewLayout;
    private ProgressWheel mLoadingWheel;
    private RelativeLayout mLayoutCameraAction;
    private RelativeLayout mLayoutCameraUpload;
    private Button mUploadCancelButton;
    private Button mUploadShareButton;
    private Button mUploadFacebookButton;
    private Button mUploadPerformButton;
    private Button mChangeCameraButton;
    private Button mCaptureButton;
    private Button mFlashLightButton;
    private ImageView mPreviewOverlay;
    private View mView;

    /**
     * Holds every successfully scaled capture until an upload removes the ones it was given.
     * Cancel removes the current capture, so only kept images are uploaded.
     */
    private ArrayList<Bitmap> mCapturedImageList = new ArrayList<>();
    /**
     * The last decoded and scaled capture, used by cancel, share and Facebook; it is set to null
     * at the start of each capture, so it stays null when decoding or scaling fails.
     */
    private Bitmap mCurrentImage;
    /**
     * Null after releaseCameraAndPreview; restartCameraView relies on that null to decide whether
     * to reopen the camera.
     */
    private Camera mCamera;
    /**
     * Taken from whichever camera was opened most recently; the flash listener changes it and
     * writes it back, so it must belong to mCamera.
     */
    private Camera.Parameters mParameters;
    private GNTCameraPreview mPreview;
    private GNTRelativeLayout mOverlay;
    /**
     * Starts at the int default of 0 and is replaced only by GNTCameraSettings.changeCamera, so
     * reopening after a pause uses the last chosen camera.
     */
    private int mCameraId;

    /**
     * Stays null if getInstance throws in onCreate; the upload task calls it without a check.
     */
    private WorldShakingSDK mSDK;
    private GNTCameraImageOperator mImageOperator;

    /**
     * The dialog's result comes back through onActivityResult, which forwards it to
     * callbackManager and from there to mFacebookCallback.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * Parsed from the "board" extra in onCreate; the upload task reads its container id and
     * description for every image.
     */
    private Board mBoard;

    /**
     * Launches the share camera activity with a content id, serialized as JSON.
     *
     * @param content_id The content id passed to the activity.
     * @param activity   The activity that starts the camera and receives the result.
     */
    public static void launch(AppCompatActivity activity, String content_id) {
        // The id goes in as a JSON string literal, with quotes, because it passes through Gson, so
        // the receiving activity must parse it with Gson to get the plain value back.
        Intent intent = new Intent(activity, WSShareCameraActivity.class);
        intent.putExtra("id", new Gson().toJson(content_id));
        activity.startActivityForResult(intent, RETURN_SELFIE_CAM);
    }

    /**
     * Launches this activity with the board serialized as JSON under "board", which is the key
     * onCreate reads back; the result arrives with request code RETURN_BOARDS.
     */
    public static void launch(AppCompatActivity activity, Board board) {
        Intent intent = new Intent(activity, WSCameraActivityBoards.class);
        intent.putExtra("board", new Gson().toJson(board, Board.class));
        activity.startActivityForResult(intent, RETURN_BOARDS);
    }


    /**
     * Initialises the Facebook SDK before the ShareDialog is built, then binds the views. It hides
     * the Facebook and flash buttons when they cannot be used, opens the camera and attaches all
     * click listeners. If the camera fails to open, only an error is logged and the screen stays
     * up without a preview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_camera);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // this part is optional
        shareDialog.registerCallback(callbackManager, mFacebookCallback);

        mActivity = this;
        mImageOperator = new GNTCameraImageOperator();

        // Retrieve the board object from it's intent.
        mBoard = new Gson().fromJson(getIntent().getStringExtra("board"), Board.class);

        // A failure here is only printed, leaving mSDK null until an upload uses it.
        try {
            mSDK = WorldShakingSDK.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mView = findViewById(R.id.camera_layout);
        mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
        mLoadingWheel.setVisibility(View.GONE);
        mCameraPreviewLayout = (FrameLayout) mView.findViewById(R.id.camera_preview);
        mPreviewOverlay = (ImageView) mView.findViewById(R.id.preview_overlay);

        mLayoutCameraAction = (RelativeLayout) mView.findViewById(R.id.layout_camera_interaction);
        mFlashLightButton = (Button) mView.findViewById(R.id.camera_button_flash);
        mCaptureButton = (Button) mView.findViewById(R.id.camera_button_capture);
        mChangeCameraButton = (Button) mView.findViewById(R.id.camera_button_change);

        // On top of the camera preview layout, the upload layout defines things like uplading to facebook
        mLayoutCameraUpload = (RelativeLayout) mView.findViewById(R.id.layout_upload_interaction);
        // The upload controls start hidden; the capture listener shows them.
        mLayoutCameraUpload.setVisibility(View.GONE);
        mUploadCancelButton = (Button) mView.findViewById(R.id.upload_cancel_button);
        mUploadShareButton = (Button) mView.findViewById(R.id.upload_share_button);
        mUploadFacebookButton = (Button) mView.findViewById(R.id.upload_share_facebook);


        // Checks whether the external Facebook app is installed, so the share button shows only
        // when it is.
        boolean has_facebook_package = isPackageExisted(this, FACEBOOK_PACKAGE_NAME);

        if (!has_facebook_package) {
            mUploadFacebookButton.setVisibility(View.GONE);
        }

        mUploadPerformButton = (Button) mView.findViewById(R.id.upload_perform_button);

        mFlashLightButton.setBackgroundResource(R.drawable.ic_icon_camera_flash_off);

        // Asks for the camera permission if it is missing, but still tries to open the camera;
        // when the permission is granted later, onRequestPermissionsResult recreates the activity
        // to open it again.
        boolean opened = safeCameraOpenInView();

        if (!opened) {
            Log.e(TAG, getString(R.string.other_error));
        }

        if (!GNTCameraSettings.isFlashLightAvailable(mActivity.getBaseContext())) {
            mFlashLightButton.setVisibility(View.GONE);
        }

        mFlashLightButton.setOnClickListener(mOnFlashLightClickListener);
        mCaptureButton.setOnClickListener(mOnCaptureClickListener);
        mChangeCameraButton.setOnClickListener(mOnCameraChangeClickListener);
        mUploadCancelButton.setOnClickListener(mOnUploadCancelClickListener);
        mUploadShareButton.setOnClickListener(mOnUploadShareClickListener);
        mUploadPerformButton.setOnClickListener(mOnUploadPerformClickListener);
        mUploadFacebookButton.setOnClickListener(mOnUploadFacebookClickListener);

        GNTToolbar toolbar = (GNTToolbar) findViewById(R.id.toolbar);
        setToolBar(toolbar);
        GNTUIUtils.colorizeStatusBar(mActivity);
    }

    // Restart the camera preview and set the visbility of the upload layout to gone.
    private void restartCameraView() {
        // Both layouts are switched before the camera work so the UI goes back to capture mode
        // even if reopening the camera throws below.
        mLayoutCameraUpload.setVisibility(View.GONE);
        mLayoutCameraAction.setVisibility(View.VISIBLE);

        // After onCreate, mCamera is still open, so the first onResume only restarts the preview.
        // After onPause has released the camera and set it to null, the else branch reopens it
        // with mCameraId, sets its orientation, focus mode and sizes, and binds it to the existing
        // preview surface.
        try {
            if (mCamera != null) {
                mCamera.startPreview();
            } else {
                mCamera = GNTCamera.getCameraInstance(mCameraId);
                GNTCameraSettings.setCameraDisplayOrientation(this, mCameraId, mCamera);

                try {
                    mParameters = mCamera.getParameters();
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    setPreviewPictureSizes();
                    mCamera.setPreviewDisplay(mPreview.getHolder());
                    mCamera.setParameters(mParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mCamera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the flash mode of the current camera when the flashlight icon is clicked
     * and updates the flash icon accordingly.
     */
    private View.OnClickListener mOnFlashLightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle reads the camera's current flash state, not the icon, so the icon follows
            // the actual mode. The parameters are written back and the preview restarted for the
            // change to take effect.
            if (mCamera != null) {
                if (!GNTCameraSettings.isFlashLightOn(mCamera)) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mFlashLightButton.setBackgroundResource(R.drawable.ic_icon_camera_flash_on);
                } else {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlashLightButton.setBackgroundResource(R.drawable.ic_icon_camera_flash_off);
                }

                mCamera.setParameters(mParameters);
                mCamera.startPreview();
            }
        }
    };

    // Captures the image when the capture button is clicked and shows the upload controls.
    private View.OnClickListener mOnCaptureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The layout switch happens right away, before the picture callback runs, so the
            // upload controls appear even if the capture then fails to decode.
            mCamera.takePicture(mShutterCallback, null, mPictureCallback);
            mLayoutCameraAction.setVisibility(View.GONE);
            mLayoutCameraUpload.setVisibility(View.VISIBLE);
        }
    };

    // Changes the default camera to either the front or back based on the current camera registered by the listener
    private View.OnClickListener mOnCameraChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The old camera has to be stopped and released before the new id is opened, because a
            // camera cannot be opened while another instance still holds it.
            mCameraId = GNTCameraSettings.changeCamera(mCameraId);

            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
            }

            mCamera = GNTCamera.getCameraInstance(mCameraId);
            GNTCameraSettings.setCameraDisplayOrientation(mActivity, mCameraId, mCamera);

            // Unlike restartCameraView, this path does not call setPreviewPictureSizes, so the new
            // camera keeps its default preview and picture sizes.
            try {
                mParameters = mCamera.getParameters();
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setPreviewDisplay(mPreview.getHolder());
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCamera.startPreview();
        }
    };

    // When the cancel button is clicked, the upload controls are hidden and the camera preview restarts.
    private View.OnClickListener mOnUploadCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only non-null bitmaps are ever added to the list, so after a failed capture, when
            // mCurrentImage is null, this removes nothing.
            mCapturedImageList.remove(mCurrentImage);
            restartCameraView();
        }
    };

    // When the share button is clicked, the current image is shared through a share intent.
    private View.OnClickListener mOnUploadShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The name becomes "Foto.png" in the cache directory, so each share overwrites the
            // file from the previous one.
            String file_name = "Foto";

            shareBitmap(mCurrentImage, file_name);
        }
    };

    private View.OnClickListener mOnUploadFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The wheel is shown here and hidden again in openFacebook right before the dialog
            // opens.
            mLoadingWheel.setVisibility(View.VISIBLE);
            openFacebook();
        }
    };

    // Uploads the captured images to the board and returns to the camera preview
    private View.OnClickListener mOnUploadPerformClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The camera controls come back at once; the upload runs in the background while new
            // captures can be taken.
            mLayoutCameraAction.setVisibility(View.VISIBLE);
            mLayoutCameraUpload.setVisibility(View.GONE);

            // If is at least one image in the arraylist, then it's upload task is executed.
            if (mCapturedImageList.size() > 0) {
                // The task receives a copy, so captures taken while it runs stay for a later upload.
                new ImageUploadTask().execute(new ArrayList<>(mCapturedImageList));
            }

            // The capture callback stopped the preview, so it is restarted here; a null or
            // released camera only prints the exception.
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // Plays a system sound effect when the shutter fires, alongside the capture.
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
        }
    };

    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Cleared first, so a failed decode or scale leaves no earlier image for the share
            // buttons.
            mCurrentImage = null;
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            // When decoding fails, only the toast is shown; the preview keeps running and the
            // upload controls stay visible.
            if (bitmap == null) {
                Toast.makeText(mActivity, "Captured image is empty", Toast.LENGTH_LONG).show();
            } else {
                // resize bitmap for upload
                mCurrentImage = mImageOperator.scaleBitmapImage(bitmap, IMAGE_SIZE, IMAGE_SIZE);

                // The preview is stopped only for a usable capture, so the frame stays frozen
                // while the user decides; restartCameraView or the upload listener restarts it.
                if (mCurrentImage != null) {
                    mCamera.stopPreview();
                    mCapturedImageList.add(mCurrentImage);
                }
            }
        }
    };

    /**
     * Picks the first supported preview size whose width and height are both at least IMAGE_SIZE,
     * or the first listed size if none qualifies. It then looks for a picture size with exactly
     * those dimensions, falling back to the first listed picture size. For example, with preview
     * sizes [1280x720, 1920x1080] and IMAGE_SIZE 800, 1280x720 fails on height and 1920x1080 is
     * chosen. Both sizes are only stored in mParameters; the caller must pass mParameters to
     * setParameters for them to apply.
     */
    private void setPreviewPictureSizes() {
        Camera.Size preview_size = mParameters.getSupportedPreviewSizes().get(0);

        for (Camera.Size size : mParameters.getSupportedPreviewSizes()) {
            if (size.width >= IMAGE_SIZE && size.height >= IMAGE_SIZE) {
                preview_size = size;

                break;
            }
        }

        mParameters.setPreviewSize(preview_size.width, preview_size.height);

        // Set the same size as the preview. Required for camera preview
        Camera.Size picture_size = mParameters.getSupportedPictureSizes().get(0);

        for (Camera.Size size : mParameters.getSupportedPictureSizes()) {
            if (size.width == preview_size.width && size.height == preview_size.height) {
                picture_size = size;

                break;
            }
        }

        mParameters.setPictureSize(picture_size.width, picture_size.height);
    }

    // Shares a bitmap by writing it to the cache directory and sending it with a share intent
    private void shareBitmap(Bitmap bitmap, String fileName) {
        // The PNG quality argument of 100 has no effect, because PNG is lossless.
        try {
            File file = new File(mActivity.getApplicationContext().getCacheDir(), fileName + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is the package name plus ".provider", which has to match a
            // FileProvider declared for this app, or getUriForFile throws and the catch below ends
            // the share.
            Uri photoURI = FileProvider.getUriForFile(this, mActivity.getApplication().getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.setType("image/png");
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws when the package is not installed, which is turned into false here;
     * any other exception also counts as not installed.
     */
    public static boolean isPackageExisted(Context c, String targetPackage) {
        PackageManager pm = c.getPackageManager();

        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Shares the current image through the Facebook share dialog.
     */
    public void openFacebook() {
        // The photo is built from mCurrentImage as it is at click time; after a failed capture
        // that value is null.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(mCurrentImage)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        mLoadingWheel.setVisibility(View.GONE);

        shareDialog.show(content);
    }

    // Opens the camera based on the current camera id
    private boolean safeCameraOpenInView() {

        // The permission request only starts the system dialog; the opening below runs right away,
        // whatever the user later chooses.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            GNTPermission.requestPermission(this, GNTPermission.CAMERA_PERMISSION);
        }

        boolean opened = false;
        // Releases any camera that is still held, so a camera from an earlier open is not left
        // locked.
        releaseCameraAndPreview();
        mCamera = GNTCamera.getCameraInstance(mCameraId);
        opened = (mCamera != null);

        if (opened) {
            int orientation = getResources().getConfiguration().orientation;

            // Only portrait gets a fixed 90-degree rotation here; restartCameraView and the camera
            // switch use setCameraDisplayOrientation instead.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
            }

            mParameters = mCamera.getParameters();
            setPreviewPictureSizes();
            mPreview = new GNTCameraPreview(this, mCamera, mCameraId);
            mCameraPreviewLayout.addView(mPreview);
            mPreview.startCameraPreview();
        }
        return opened;
    }

    /**
     * Runs after onCreate and after every pause, when the camera was released and mCamera set to
     * null, so restartCameraView reopens it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        restartCameraView();
    }

    /**
     * Nulling mCamera makes repeated calls harmless, since onBackPressed, onPause and onDestroy
     * can all run for the same exit. The preview's camera reference is cleared so it holds no
     * reference to the released instance.
     */
    private void releaseCameraAndPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreview != null) {
            mPreview.destroyDrawingCache();
            mPreview.mCamera = null;
        }
    }

    /**
     * Detaches the preview from its surface holder callbacks before the camera is released, so
     * surface events after the pause do not reach it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.getHolder().removeCallback(mPreview);
        }
        releaseCameraAndPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCameraAndPreview();
    }

    /**
     * Forwarding to the CallbackManager is what delivers the share dialog's result to
     * mFacebookCallback.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A successful or cancelled share restarts the preview and brings back the capture controls;
     * an error changes nothing, so the upload controls stay on screen.
     */
    FacebookCallback<Sharer.Result> mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            restartCameraView();
        }

        @Override
        public void onCancel() {
            restartCameraView();
        }



        @Override
        public void onError(FacebookException error) {
        }
    };

    /**
     * The home case calls onBackPressed and then still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the camera before finishing so it is free before this activity goes away; on
     * Lollipop and later the exit runs through the shared-element transition.
     */
    @Override
    public void onBackPressed() {
        releaseCameraAndPreview();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Clears the title and background of the toolbar, then colours it by the app's colour scheme:
     * transparent for BLACK, the dark primary colour for DARK and LIGHT, and white otherwise.
     */
    private void setToolBar(GNTToolbar tool_bar) {
        setSupportActionBar(tool_bar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(null);

        tool_bar.setNavigationIcon(R.drawable.ic_icon_back);
        tool_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        GNTDefaultSettings settings = GNTDefaultSettings.getInstance();
        GNTDefaultSettings.GNTAppStyle style = settings.getStyle();

        if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            tool_bar.setBackgroundColor(Color.TRANSPARENT);
        } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.DARK)) {
            tool_bar.setBackgroundColor(style.getColors().getDark_primary_color());
        } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
            tool_bar.setBackgroundColor(style.getColors().getDark_primary_color());
        } else {
            tool_bar.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * When the camera permission is granted, recreate runs onCreate again so the camera opens with
     * the permission in place. A denial, or an empty result from an interrupted request, closes
     * the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GNTPermission.CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mView != null) {
                        recreate();
                    } else {
                        Toast.makeText(getApplicationContext(), "Ein Fehler ist aufgetreten, bitte versuchen Sie es erneut", Toast.LENGTH_LONG).show();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    // Uploads the images to the board as long as there is at least one image.
    private class ImageUploadTask extends AsyncTask<ArrayList<Bitmap>, Void, Integer> {
        /**
         * Holds the list passed to execute, so onPostExecute removes exactly those bitmaps from
         * mCapturedImageList and keeps any captures added during the upload.
         */
        private ArrayList<Bitmap> mImages;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(ArrayList<Bitmap>... array_bitmaps) {

            // All images share the same options: the board's container id and description, the
            // action "produce" and an empty content name.
            ArrayMap<String, String> options = new ArrayMap<String, String>();
            options.put("foraction", "produce");
            options.put("container_id", mBoard.getContainerId());

            // Set the description to the one from the boards.
            options.put("description", mBoard.getDescription());
            options.put("content_name", "");

            // The count rises once for each bitmap passed to uploadImage; the callbacks only log,
            // so it is the number of images handed over, not the number confirmed by the server.
            Integer count = 0;
            ArrayList<Bitmap> bitmaps = mImages = array_bitmaps[0];
            if (bitmaps.size() > 0) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bitmap = bitmaps.get(i);

                    count++;

                    mSDK.uploadImage(bitmap, options, new GNTRequestUtils.GNTRequestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            GNTLog.d(response);
                        }

                        @Override
                        public void onError(Throwable error) {
                            GNTLog.e(error.toString());
                        }

                    }, new GNTMultipartRequest.MultipartProgressListener() {
                        @Override
                        public void transferred(long transferredBytes, int progress) {
                        }
                    });
                }
            }

            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // After a non-zero count the handed-over images leave the pending list, so a later
            // upload does not send them again.
            if (result > 0) {
                Toast.makeText(mActivity, result + " file(s) were uploaded", Toast.LENGTH_LONG).show();
                mCapturedImageList.removeAll(mImages);
            } else {
                this.execute(mCapturedImageList);
            }
        }
    }
}
