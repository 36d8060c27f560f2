/*
 * Draws a track ring and a progress arc from the ProgressBar's own progress value. The
 * constructors chain down to the horizontal style, so the bar works in determinate mode.
 * setProgress forces a redraw, and onDraw insets the ring by half the stroke width so it stays
 * inside the padding. onDraw does not call super, so the ProgressBar's own drawable is never
 * painted.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A determinate progress bar drawn as a ring that fills clockwise from the top (max 100). It is a
 * ProgressBar, so code that casts it to ProgressBar works too.
 */
public class CircleProgressBar extends ProgressBar {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style makes a determinate bar; the default ProgressBar style would be an
        // indeterminate spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(false);
        setMax(100);
        // 4dp stroke shared by both paints, e.g. 12px at density 3.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#55FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF00BCFF"));
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Forces onDraw to run again so the arc follows the new value.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the rectangle is inset by half the width, e.g. 6px
        // for a 12px stroke, to keep the ring uncut.
        float half = backPaint.getStrokeWidth() / 2;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(rect, 0, 360, false, backPaint);
        // Falls back to 100 if max is 0 or less, which avoids dividing by zero.
        int max = getMax() > 0 ? getMax() : 100;
        // -90 degrees is twelve o'clock, and the sweep is proportional, e.g. progress 25 of 100
        // sweeps 90 degrees clockwise to three o'clock.
        canvas.drawArc(rect, -90, 360f * getProgress() / max, false, progressPaint);
    }
}
