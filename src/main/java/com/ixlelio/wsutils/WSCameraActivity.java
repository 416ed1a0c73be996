/*
 * Shows a live camera preview with a strip of overlay images fetched for the Content id passed in
 * the intent, and combines a captured photo with the selected overlay. onCreate wires the views,
 * loads the overlay list through the SDK and asks for camera permission. onResume opens the
 * camera, onPause releases it, and the switch button reopens it with another camera id. A tapped
 * overlay is loaded into the overlay view; the picture callback scales the photo, draws that
 * view's bitmap across it, hides the camera controls and passes the result to onPictureCaptured.
 * Subclasses supply the overlay adapter and call restartPreview to return to the live view.
 */
package com.ixlelio.wsutils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.camera.GNTCamera;
import com.ixlelio.gntutils.camera.GNTCameraImageOperator;
import com.ixlelio.gntutils.camera.GNTCameraPreview;
import com.ixlelio.gntutils.camera.GNTCameraSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * A camera with overlays: the subcontent images of the Content whose id comes as the JSON "id"
 * extra. A tapped overlay lies over the preview and is drawn onto the captured photo, which the
 * subclass then gets through onPictureCaptured.
 */
public abstract class WSCameraActivity extends AppCompatActivity {
    /**
     * Bound in pixels, passed as both the width and the height when the captured photo is scaled.
     */
    private static final int IMAGE_SIZE = 800;

    /**
     * Stays null if getInstance throws, since onCreate only logs that failure.
     */
    protected WorldShakingSDK mSDK;
    /**
     * Set only when the overlay request succeeds; WSShareCameraActivity reads its destination and
     * title when it uploads.
     */
    protected Content mContent;
    /**
     * Hidden once a photo is taken and made visible again by restartPreview.
     */
    protected View mCameraInteraction;
    private String mContentID;
    private FrameLayout mPreviewLayout;
    private ImageView mPreviewOverlay;
    private Button mFlashButton;
    private ContentAdapter mAdapter;
    private Camera mCamera;
    private GNTCameraPreview mPreview;
    /**
     * Starts at 0 by field default and is replaced by GNTCameraSettings.changeCamera on each
     * switch; openCamera reads it.
     */
    private int mCameraId;

    /**
     * Called once in onCreate; the returned adapter gets the click listener and backs the overlay
     * list.
     */
    protected abstract ContentAdapter createOverlayAdapter();

    /**
     * Receives the scaled, mutable photo with the overlay already drawn. The preview stays stopped
     * after takePicture until restartPreview starts it again.
     */
    protected abstract void onPictureCaptured(Bitmap picture);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_camera);
        GNTToolbar toolbar = (GNTToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        try {
            mSDK = WorldShakingSDK.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The extra holds a JSON string, so Gson removes the quoting to give the raw id that
        // loadOverlays sends.
        mContentID = new Gson().fromJson(getIntent().getStringExtra("id"), String.class);

        mPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
        mPreviewOverlay = (ImageView) findViewById(R.id.preview_overlay);
        mCameraInteraction = findViewById(R.id.layout_camera_interaction);
        mFlashButton = (Button) findViewById(R.id.camera_button_flash);
        mFlashButton.setBackgroundResource(R.drawable.ic_icon_camera_flash_off);
        // Hidden when no flashlight is reported, so toggleFlash can only be reached on devices
        // that report one.
        if (!GNTCameraSettings.isFlashLightAvailable(this)) {
            mFlashButton.setVisibility(View.GONE);
        }
        mFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        findViewById(R.id.camera_button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCamera.takePicture(null, null, mPictureCallback);
            }
        });
        findViewById(R.id.camera_button_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openCamera releases the current camera before opening the new id.
                mCameraId = GNTCameraSettings.changeCamera(mCameraId);
                openCamera();
            }
        });

        mAdapter = createOverlayAdapter();
        mAdapter.setOnItemClickListener(new ContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The overlay view keeps whatever Picasso loaded last; the capture callback draws
                // it only if it holds a BitmapDrawable.
                Picasso.with(WSCameraActivity.this).load(mAdapter.get(position).getImage()).into(mPreviewOverlay);
            }

            @Override
            public void onActionClick(View view, int action, int position) {
                // overlay rows have no actions
            }
        });
        RecyclerView overlays = (RecyclerView) findViewById(R.id.overlay_list);
        overlays.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        overlays.setAdapter(mAdapter);
        // Loads regardless of camera permission; the list fills asynchronously once the request
        // succeeds.
        loadOverlays();

        // Without permission the camera is opened neither here nor in onResume; a grant reaches it
        // through the onResume that follows the request.
        if (!hasCameraPermission()) {
            GNTPermission.requestPermission(this, GNTPermission.CAMERA_PERMISSION);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void loadOverlays() {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", mContentID);
        mSDK.getContentGroups(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                mContent = content;
                // Clearing first keeps the list from doubling if the request completes more than
                // once.
                mAdapter.clear();
                mAdapter.addAll(content.getSubcontent());
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        }, "wsselfiecam");
    }

    private void openCamera() {
        // Releasing first lets this serve both the first open and a camera switch without holding
        // two cameras.
        releaseCamera();
        mCamera = GNTCamera.getCameraInstance(mCameraId);
        if (mCamera == null) {
            return;
        }
        GNTCameraSettings.setCameraDisplayOrientation(this, mCameraId, mCamera);
        // The previous preview view is removed so the layout holds only one preview.
        mPreviewLayout.removeAllViews();
        mPreview = new GNTCameraPreview(this, mCamera, mCameraId);
        mPreviewLayout.addView(mPreview);
        mPreview.startCameraPreview();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // The old preview is detached from its surface callbacks and its camera reference is
        // cleared, so later surface events do not reach the released camera.
        if (mPreview != null) {
            mPreview.getHolder().removeCallback(mPreview);
            mPreview.mCamera = null;
        }
    }

    /**
     * Back to the live preview after a capture.
     */
    protected void restartPreview() {
        mCameraInteraction.setVisibility(View.VISIBLE);
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    private void toggleFlash() {
        // The flash state is read from the camera rather than the button, and the button icon is
        // then set to match the new mode.
        Camera.Parameters parameters = mCamera.getParameters();
        boolean on = GNTCameraSettings.isFlashLightOn(mCamera);
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON);
        mCamera.setParameters(parameters);
        mFlashButton.setBackgroundResource(on ? R.drawable.ic_icon_camera_flash_off : R.drawable.ic_icon_camera_flash_on);
    }

    private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Unreadable image data decodes to null; the preview is then restarted so another
            // picture can be taken.
            if (photo == null) {
                restartPreview();
                return;
            }
            // The copy makes a mutable ARGB_8888 bitmap, which a Canvas needs in order to draw
            // onto it.
            Bitmap picture = new GNTCameraImageOperator().scaleBitmapImage(photo, IMAGE_SIZE, IMAGE_SIZE)
                    .copy(Bitmap.Config.ARGB_8888, true);
            if (mPreviewOverlay.getDrawable() instanceof BitmapDrawable) {
                Bitmap overlay = ((BitmapDrawable) mPreviewOverlay.getDrawable()).getBitmap();
                // A null source rect with a full-size destination stretches the whole overlay over
                // the photo; for example, a 400x400 overlay on an 800x600 picture is drawn at
                // 800x600.
                new Canvas(picture).drawBitmap(overlay, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
            }
            mCameraInteraction.setVisibility(View.GONE);
            onPictureCaptured(picture);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // After a grant, the resume that follows the permission dialog is the one that opens the
        // camera.
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while paused and opened again in onResume.
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant the camera opens in the onResume that follows the request.
        if (requestCode == GNTPermission.CAMERA_PERMISSION
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }
}
