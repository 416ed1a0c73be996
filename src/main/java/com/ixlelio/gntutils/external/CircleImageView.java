package com.ixlelio.gntutils.external;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image cropped to a circle with an optional border, from de.hdodenhof:circleimageview.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
