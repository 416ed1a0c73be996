package com.ixlelio.gntutils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * Colour arithmetic on ARGB ints; alpha is kept.
 */
public class GNTColorUtils {

    private static final Random RANDOM = new Random();

    /**
     * Scales each channel by factor: 1 keeps the colour, 0 gives black.
     */
    public static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color),
                clamp(Color.red(color) * factor),
                clamp(Color.green(color) * factor),
                clamp(Color.blue(color) * factor));
    }

    /**
     * Moves each channel toward white by factor: 0 keeps the colour, 1 gives white.
     */
    public static int lighter(int color, float factor) {
        return Color.argb(Color.alpha(color),
                clamp(Color.red(color) + (255 - Color.red(color)) * factor),
                clamp(Color.green(color) + (255 - Color.green(color)) * factor),
                clamp(Color.blue(color) + (255 - Color.blue(color)) * factor));
    }

    /**
     * A square of a random tint of color, between the colour itself and a light version of it.
     */
    public static Drawable getRandomColoredDrawable(int color) {
        return new ColorDrawable(lighter(color, RANDOM.nextFloat() * 0.8f));
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
