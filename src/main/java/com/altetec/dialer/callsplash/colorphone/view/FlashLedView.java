package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Call-flash background made of a grid of round LEDs that light up in a moving pattern. The
 * flash type picks the pattern: 0 streamer (lights run along the border), 1 bloom (rings grow
 * from the centre), 2 gradient (a colour wave across the grid), 3 neon (a two-colour
 * checkerboard that swaps), 4 festival (random multicolour twinkle). Other types use the
 * streamer pattern.
 */
public class FlashLedView extends View {

    /**
     * About eight frames a second.
     */
    private static final long FRAME_MS = 120;
    private static final int[] COLORS = {
            0xFFFF2D55, 0xFFFFCC00, 0xFF4CD964, 0xFF00BCFF, 0xFFAF52DE, 0xFFFF9500};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int flashType = 0;
    private int frame = 0;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once stopAnim or detaching clears running.
            if (running) {
                frame++;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public FlashLedView(Context context) {
        super(context);
    }

    public FlashLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashLedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlashType(int flashType) {
        this.flashType = flashType;
        invalidate();
    }

    public void startAnim() {
        // The guard keeps a second call from posting a second tick, which would double the speed.
        if (!running) {
            running = true;
            post(tick);
        }
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(tick);
        // The next start begins at the first frame of the pattern.
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending ticks on leaving the window; startAnim must be called again after
        // reattaching.
        removeCallbacks(tick);
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float step = 18 * density;
        float radius = 5 * density;
        // At least one LED each way, even when the view is smaller than one step.
        int cols = Math.max(1, (int) (getWidth() / step));
        int rows = Math.max(1, (int) (getHeight() / step));
        // Centres the grid, e.g. width 1000 and step 54 give 18 columns spanning 918, so offset
        // 41.
        float offX = (getWidth() - (cols - 1) * step) / 2;
        float offY = (getHeight() - (rows - 1) * step) / 2;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int color = ledColor(c, r, cols, rows);
                // 0 means not drawn, so a fully transparent colour cannot be returned as a colour.
                if (color == 0) {
                    continue;
                }
                paint.setColor(color);
                canvas.drawCircle(offX + c * step, offY + r * step, radius, paint);
            }
        }
    }

    /**
     * Returns the colour of one LED for the current frame, 0 for a LED that is not drawn, or a
     * dim colour for one that is off.
     */
    private int ledColor(int c, int r, int cols, int rows) {
        final int dim = 0x33FFFFFF;
        switch (flashType) {
            case 1: {
                // d is the ring number: the rounded distance from the grid centre in LED steps.
                int d = (int) Math.round(Math.hypot(c - (cols - 1) / 2.0, r - (rows - 1) / 2.0));
                // Every fourth ring is lit and the lit rings move out one step per frame; adding 4
                // keeps the result non-negative when d - frame is below 0.
                return ((d - frame) % 4 + 4) % 4 == 0 ? COLORS[(d / 4) % COLORS.length] : dim;
            }
            case 2:
                // The colour is constant along pairs of anti-diagonals and the bands shift every
                // two frames.
                return COLORS[((c + r + frame) / 2) % COLORS.length];
            case 3:
                // Neighbouring LEDs always differ, and every LED swaps colour each frame.
                return (c + r + frame) % 2 == 0 ? 0xFFFF2D55 : 0xFF00BCFF;
            case 4: {
                // frame / 2 holds each twinkle for two frames; the hash of column, row and that
                // time picks which LEDs light.
                int h = (c * 73856093) ^ (r * 19349663) ^ ((frame / 2) * 83492791);
                // Clears the sign bit so the modulo below is never negative.
                h = h & 0x7fffffff;
                // About one LED in three is lit.
                return h % 3 == 0 ? COLORS[(h / 3) % COLORS.length] : dim;
            }
            default: {
                // Only the border LEDs are drawn; a band of lit LEDs runs around it.
                boolean border = r == 0 || c == 0 || r == rows - 1 || c == cols - 1;
                if (!border) {
                    return 0;
                }
                int index;
                // index walks the border clockwise from the top-left corner: top row, right
                // column, bottom row right to left, left column upward.
                if (r == 0) {
                    index = c;
                } else if (c == cols - 1) {
                    index = cols - 1 + r;
                } else if (r == rows - 1) {
                    index = cols - 1 + rows - 1 + (cols - 1 - c);
                } else {
                    index = 2 * (cols - 1) + rows - 1 + (rows - 1 - r);
                }
                // Runs of three lit and three dim LEDs move back one index per frame; the colour
                // is fixed per block of six positions.
                return (index + frame) % 6 < 3 ? COLORS[(index / 6) % COLORS.length] : dim;
            }
        }
    }
}
