/*
 * A Runnable adds 0.15 to a shared phase and invalidates about every 16 ms while the running flag
 * is set. onVisibleChanged starts or stops that loop along with setting visibility, and detaching
 * stops it. onDraw computes a fill level from progress and builds two closed paths with buildWave,
 * the second shifted by π. It then draws the translucent one first, so the opaque one covers it. A
 * progress of 0 draws nothing.
 */
package com.altetec.dialer.callsplash.colorphone.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the view from the bottom up to the progress level (0..100) with two moving waves: the
 * above wave in front, the blow wave behind it, drawn half a period apart.
 */
public class WaveView extends View {

    private static final long FRAME_DELAY = 16;

    private final Paint abovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path abovePath = new Path();
    private final Path blowPath = new Path();

    private int progress;
    private float phase;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // At 0.15 rad per frame, one wave period passes in about 42 frames, roughly 0.67 s at
            // 16 ms.
            phase += 0.15f;
            invalidate();
            if (running) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        abovePaint.setColor(Color.WHITE);
        abovePaint.setStyle(Paint.Style.FILL);
        blowPaint.setColor(Color.WHITE);
        blowPaint.setAlpha(128);
        blowPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setAboveWaveColor(int color) {
        abovePaint.setColor(color);
        invalidate();
    }

    public void setBlowWaveColor(int color) {
        blowPaint.setColor(color);
        invalidate();
    }

    /**
     * Shows or hides the view; the waves move only while it is visible.
     */
    public void onVisibleChanged(int visibility) {
        setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (!running) {
                running = true;
                post(frame);
            }
        } else {
            running = false;
            removeCallbacks(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || progress == 0) {
            return;
        }
        // level is the y of the wave's mean line measured from the top: progress 60 in a 500 px
        // view gives 500 * 40 / 100 = 200.
        float level = height * (100 - progress) / 100f;
        // Amplitude is a twentieth of the height, capped at 12 dp, and 0 when full so the top edge
        // is flat; at 500 px and density 2 it is min(25, 24) = 24.
        float amplitude = progress >= 100 ? 0 : Math.min(height / 20f, 12f * getResources().getDisplayMetrics().density);
        // Shifting by π puts the back wave's crests under the front wave's troughs.
        buildWave(blowPath, width, height, level, amplitude, phase + (float) Math.PI);
        buildWave(abovePath, width, height, level, amplitude, phase);
        canvas.drawPath(blowPath, blowPaint);
        canvas.drawPath(abovePath, abovePaint);
    }

    private void buildWave(Path path, int width, int height, float level, float amplitude, float shift) {
        path.reset();
        // The path starts and ends at the bottom corners, so the closed shape fills everything
        // below the wave line.
        path.moveTo(0, height);
        // One full sine period spans the view width.
        double omega = 2 * Math.PI / width;
        // The wave is sampled every 4 px; the lineTo after the loop adds the right edge when the
        // width is not a multiple of 4.
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, (float) (level + amplitude * Math.sin(omega * x + shift)));
        }
        path.lineTo(width, (float) (level + amplitude * Math.sin(omega * width + shift)));
        path.lineTo(width, height);
        path.close();
    }
}
