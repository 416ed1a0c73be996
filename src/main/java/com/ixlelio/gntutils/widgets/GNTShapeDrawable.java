package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.ixlelio.gntutils.GNTDefaultSettings;

/**
 * Background running top to bottom from the primary to the dark primary color of the app style.
 */
public class GNTShapeDrawable extends ShapeDrawable {

    //region Constructors
    public GNTShapeDrawable(Context context) {
        super(new RectShape());
        GNTDefaultSettings.GNTAppColors colors = GNTDefaultSettings.getInstance().getStyle().getColors();
        final int topColor = colors.getPrimary_color();
        final int bottomColor = colors.getDark_primary_color();
        setShaderFactory(new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height, topColor, bottomColor, Shader.TileMode.CLAMP);
            }
        });
    }
    //endregion
}
