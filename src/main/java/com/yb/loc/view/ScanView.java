/*
 * Draws a full-width bar centred on a line whose height a ValueAnimator moves from top to bottom
 * and back, each way in 2 s, with no end. startScan replaces any running animator. stopScan and
 * detaching from the window cancel it, and the line stays where it stopped.
 */
package com.yb.loc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.cz.box.R;
import com.yb.loc.media.UiUtil;

/**
 * A scan line that moves down and up over the picture being recognised.
 */
public class ScanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read only when startScan builds an animator, so a new interpolator takes effect on the next
     * start.
     */
    private Interpolator interpolator;
    private ValueAnimator animator;
    private float position;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.main_mints));
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void startScan() {
        // Cancelling first keeps a second start from leaving two animators writing position.
        stopScan();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE and INFINITE, position goes 0 to 1 and back to 0, each leg taking 2000 ms.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        if (null != interpolator) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScan() {
        if (null != animator) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // position is a fraction of the height: 0.25 in a 400-pixel view puts the line at y 100.
        // Near the top and bottom edges, part of the bar falls outside the view.
        float y = position * getHeight();
        float half = UiUtil.dpToPx(getContext(), 1);
        canvas.drawRect(0, y - half, getWidth(), y + half, paint);
    }
}
