package com.ixlelio.gntutils.camera;

import android.graphics.Bitmap;

public class GNTCameraImageOperator {

    /**
     * Scales src, keeping its aspect ratio, to the largest size that fits in width x height.
     * Gives null when src is null or empty.
     */
    public Bitmap scaleBitmapImage(Bitmap src, int width, int height) {
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0) {
            return null;
        }
        float ratio = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        int scaledWidth = Math.max(1, Math.round(src.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(src.getHeight() * ratio));
        return Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
    }
}
