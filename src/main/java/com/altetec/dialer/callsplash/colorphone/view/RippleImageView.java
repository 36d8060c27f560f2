/*
 * A repeating ValueAnimator moves the shared progress value from 0 to 1 every 2.4 s and
 * invalidates the view, and onDraw turns that value into filled white circles centred on the view.
 * startWaveAnimation creates the animator and stopWaveAnimation cancels and clears it. onDraw
 * draws rings only while the animator field is non-null, so clearing that field is what removes
 * them. Detaching from the window stops the animation too.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Holds the call buttons of the fake incoming call and, while started, draws rings that grow from
 * its centre and fade out, behind the buttons.
 */
public class RippleImageView extends RelativeLayout {

    private static final int WAVE_COUNT = 3;
    private static final long WAVE_DURATION = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleImageView(Context context) {
        super(context);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void startWaveAnimation() {
        // A second call while running keeps the current animator, so progress does not jump back
        // to 0.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(WAVE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWaveAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopWaveAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After stopWaveAnimation the animator is null, so only the children are drawn.
        if (animator == null) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Rings grow from a quarter of the smaller half-dimension to all of it; for a 400x200
        // view, cx is 200 and cy is 100, so the radius runs from 25 to 100.
        float maxRadius = Math.min(cx, cy);
        float minRadius = maxRadius / 4f;
        // The rings are spread evenly over one cycle, so one starts as another fades.
        for (int i = 0; i < WAVE_COUNT; i++) {
            // For progress 0.5 and i = 2, fraction is 1.1667 % 1 = 0.1667, giving alpha 120 *
            // 0.8333 = 100 and radius 25 + 75 * 0.1667, about 37.5, in that view.
            float fraction = (progress + (float) i / WAVE_COUNT) % 1f;
            paint.setAlpha((int) (120 * (1f - fraction)));
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * fraction, paint);
        }
    }
}
