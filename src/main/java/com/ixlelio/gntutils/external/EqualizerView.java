/*
 * mAnimating records whether the bars should move, while the ValueAnimator exists only while that
 * is true and the view is attached. animateBars and onAttachedToWindow start it, and stopBars and
 * onDetachedFromWindow cancel it; detaching leaves mAnimating set, so reattaching resumes the
 * motion. Each animation frame stores the phase and invalidates, and onDraw turns the phase into
 * bar heights.
 */
package com.ixlelio.gntutils.external;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * "Now playing" bars that rise and fall while animated and rest low when stopped.
 */
public class EqualizerView extends View {

    //region Variables
    private static final int BAR_COUNT = 3;
    /**
     * The fraction of the height the bars keep at rest, which is also their lowest point while
     * moving.
     */
    private static final float REST_HEIGHT = 0.2f;
    private static final long CYCLE_MILLISECONDS = 900;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;
    private boolean mAnimating;
    //endregion

    //region Constructors
    public EqualizerView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
    }
    //endregion

    //region Public Methods
    public void animateBars() {
        mAnimating = true;
        startAnimator();
    }

    public void stopBars() {
        mAnimating = false;
        cancelAnimator();
        invalidate();
    }

    public void setBarColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
    //endregion

    //region Methods
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimating) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }

    private void startAnimator() {
        // Prevents a second animator when animateBars is called again or the view is reattached
        // while one is running.
        if (mAnimator != null) {
            return;
        }
        // One run covers a full sine period of 2π, so each repeat continues smoothly from where
        // the last one ended.
        mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        mAnimator.setDuration(CYCLE_MILLISECONDS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Cleared so that startAnimator builds a fresh animator next time.
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each bar gets a third of the padded width, and a quarter of that slot is gap, split on
        // both sides: a width of 60 gives slots of 20, a gap of 5 and bars 15 wide, each starting
        // 2.5 into its slot.
        float slot = width / (float) BAR_COUNT;
        float gap = slot / 4;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Offsetting each bar by 1.3 radians keeps the bars out of step, and the absolute sine
            // keeps every level between 0.2 and 1. At phase 0, bar 0 sits at 0.2 and bar 1 at
            // about 0.2 + 0.8 × 0.964 ≈ 0.97.
            float level = mAnimating
                    ? REST_HEIGHT + (1 - REST_HEIGHT) * Math.abs((float) Math.sin(mPhase + i * 1.3f))
                    : REST_HEIGHT;
            float left = getPaddingLeft() + i * slot + gap / 2;
            // Bars grow upward from the bottom padding edge.
            canvas.drawRect(left, bottom - height * level, left + slot - gap, bottom, mPaint);
        }
    }
    //endregion
}
