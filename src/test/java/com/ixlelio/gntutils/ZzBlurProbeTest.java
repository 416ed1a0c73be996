package com.ixlelio.gntutils;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzBlurProbeTest {
    @Test
    public void probe() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) src.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
        System.out.println("PROBE src " + Integer.toHexString(src.getPixel(19, 5)) + " " + Integer.toHexString(src.getPixel(20, 5)));
        try {
            Bitmap out = new BlurTransformation(RuntimeEnvironment.getApplication(), 10, 1f).transform(src);
            System.out.println("PROBE out " + out.getWidth() + " " + Integer.toHexString(out.getPixel(19, 5)) + " " + Integer.toHexString(out.getPixel(20, 5)) + " " + Integer.toHexString(out.getPixel(5, 5)));
            Bitmap src2 = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) src2.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            Bitmap fb = jp.wasabeef.picasso.transformations.internal.FastBlur.blur(Bitmap.createScaledBitmap(src2, 20, 20, true), 5, true);
            System.out.println("PROBE fast " + fb.getWidth() + " " + Integer.toHexString(fb.getPixel(9, 5)) + " " + Integer.toHexString(fb.getPixel(10, 5)) + " " + Integer.toHexString(fb.getPixel(1, 5)));
            android.view.View v = new android.view.View(RuntimeEnvironment.getApplication());
            v.setBackgroundColor(Color.RED);
            v.layout(0, 0, 30, 30);
            Bitmap vb = BlurTransformation.blur(v);
            System.out.println("PROBE view " + vb.getWidth() + " " + Integer.toHexString(vb.getPixel(3, 3)));
        } catch (Throwable t) {
            System.out.println("PROBE threw " + t);
            t.printStackTrace(System.out);
        }
    }
}
