/*
 * Round capture button that tells a tap from a long press and reports each to an
 * OnVideoCaptureListener. A touch down grows the button and posts longPressRunnable after 400 ms;
 * releasing before then cancels it, and the resulting click reports a photo capture. Once
 * recording starts, state is 1 while the finger stays inside and 2 while it is outside, and
 * releasing ends or cancels the recording to match. onDraw animates the press scale and a progress
 * arc, and it ends the recording itself when the time limit passes.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;

public class VideoCaptureButton extends View implements View.OnClickListener {

    public interface OnVideoCaptureListener {
        void onPhotoCapture(View v);

        boolean onVideoCaptureStart(View v);

        void onVideoCaptureEnd(View v);

        void onVideoCaptureCancel(View v);
    }

    private Paint paint;
    /**
     * 0 is idle, 1 is recording with the finger inside the view, and 2 is recording with the
     * finger outside; only onLongClick moves it out of 0.
     */
    private int state;
    private RectF rect;

    /**
     * Press animation step from 0 to 100, which onDraw maps to a scale from 1.0 to 1.2.
     */
    private int progress;
    private boolean pressed;

    /**
     * True once the long press has run during the current touch; it stops the click that follows
     * release from also taking a photo.
     */
    private boolean longPressed;

    private OnVideoCaptureListener listener;

    /**
     * Start time for the arc, set 500 ms after the moment recording started.
     */
    private long pressStartTime;

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            onLongClick();
            // Set after onLongClick even when recording failed to start, so that touch never takes
            // a photo.
            longPressed = true;
            Analytics.logEventWithSession("CUSTOM_THEME - click - record");
        }
    };

    public VideoCaptureButton(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        state = 0;
        rect = new RectF();
        progress = 0;
    }

    public VideoCaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        state = 0;
        rect = new RectF();
        progress = 0;
    }

    public VideoCaptureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        state = 0;
        rect = new RectF();
        progress = 0;
    }

    /**
     * Rounds to whole pixels: 8 dp at density 2.2 is 17.6, plus 0.5 gives 18.1, which is cast to
     * 18.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a touch whose long press never ran counts as a photo tap.
        if (!longPressed) {
            removeCallbacks(longPressRunnable);
            if (listener != null) {
                listener.onPhotoCapture(this);
            }
            Analytics.logEventWithSession("CUSTOM_THEME - click - capture");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        paint.setColor(getResources().getColor(R.color.color_44D8D8D8));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((width / 2), (height / 2), (width / 2), paint);

        paint.setColor(getResources().getColor(R.color.color_FFD8D8D8));
        canvas.drawCircle((width / 2), (height / 2), (dpToPx(56) / 2), paint);

        // Each frame while pressed adds 5, so the grow animation reaches 100 (scale 1.2) after 20
        // frames and then stops asking for redraws.
        if (pressed) {
            if (progress >= 100) {
                progress = 100;
                pressed = false;
            } else {
                progress += 5;
            }
            invalidate();
        }

        setScaleY((progress * 0.2f / 100.0f + 1.0f));
        setScaleX((progress * 0.2f / 100.0f + 1.0f));

        if (state == 1 || state == 2) {
            long elapsed = SystemClock.uptimeMillis() - pressStartTime;
            // Recording stops itself after 15000 ms. elapsed counts from 500 ms after the start, so it
            // is clamped to 0 until then.
            if (elapsed > 15000) {
                // Ending here resets state to 0, so the later release finds no recording and does
                // not call onVideoCaptureEnd a second time.
                if (listener != null) {
                    listener.onVideoCaptureEnd(this);
                }
                state = 0;
                pressed = false;
                progress = 0;
            } else {
                if (elapsed < 0) elapsed = 0;
                if (state == 1) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(Color.RED);
                }
                paint.setStyle(Paint.Style.STROKE);
                int strokeWidth = dpToPx(8);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                rect.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
                // The sweep is the elapsed share of 15000 ms times 360, starting at the top, so
                // 7500 ms draws 180 degrees. The arc is white while the finger is inside and red
                // while a release would cancel.
                canvas.drawArc(rect, 270, elapsed * 1.0f / 15000 * 360, false, paint);
                invalidate();
            }
        }
    }

    public void onLongClick() {
        try {
            if (listener != null && listener.onVideoCaptureStart(this)) {
                // pressStartTime and state are only set once the listener agrees to start; a false
                // return leaves state 0, and no arc is drawn.
                pressStartTime = SystemClock.uptimeMillis() + 500;
                state = 1;
                invalidate();
            }
        } catch (Exception e) {
            Logger.error(e);
            ToastUtils.showToast(R.string.tip_video_record_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each touch starts as a photo tap until the long press runs.
                longPressed = false;
                pressed = true;
                invalidate();
                // Precondition: the root view must contain a view with id hint, which the first
                // touch hides.
                View hintView = getRootView().findViewById(R.id.hint);

                if (hintView.getVisibility() == View.VISIBLE) {
                    hintView.setVisibility(View.GONE);
                }
                postDelayed(longPressRunnable, 400);
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // Moving outside the view bounds switches to state 2 so that a release cancels;
                // moving back switches to 1.
                if (state == 1 || state == 2) {
                    float x = event.getX();
                    float y = event.getY();
                    if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                }
                break;

            default:
                // A touch that ends before 400 ms starts no recording, with or without a click.
                removeCallbacks(longPressRunnable);
                // A release inside saves the recording and a release outside discards it; after
                // that, every field resets.
                if (state == 1 && listener != null) {
                    listener.onVideoCaptureEnd(this);
                }
                if (state == 2 && listener != null) {
                    listener.onVideoCaptureCancel(this);
                }
                state = 0;
                progress = 0;
                pressed = false;
                invalidate();
                break;
        }
        // super still handles the touch, so the click listener fires on release.
        return super.onTouchEvent(event);
    }

    public void setOnVideoCapturedListener(OnVideoCaptureListener listener) {
        this.listener = listener;
    }

}
