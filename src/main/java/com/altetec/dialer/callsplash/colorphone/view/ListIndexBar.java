/*
 * Vertical index bar showing 28 labels (star, #, A–Z), each given an equal share of the height. A
 * touch's y position maps to a label, and on every change of label the listener is notified and
 * the optional hint view shows that label; ACTION_UP hides the hint and clears the highlight.
 * Labels found in the list passed to setContacts are drawn white and the rest grey.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录侧边栏（索引栏）
 */
public class ListIndexBar extends View {
    /**
     * The order sets both the top-to-bottom drawing order and the mapping from touch position to
     * label.
     */
    public static String[] indexLabels = {"★", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private List<String> contacts = new ArrayList<String>();
    private Paint paint = new Paint();
    private TextView hintView;
    private OnTouchingLetterChangedListener touchListener;
    /**
     * Index last reported to the listener; -1 when no touch is in progress.
     */
    private int lastIndex = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public ListIndexBar(Context context) {
        super(context);
    }

    public ListIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 联系人列表中是否有以某字母开头的联系人
     */
    private boolean containsContact(String letter) {
        // Linear scan using case-sensitive equals, so a label matches only if the list holds that
        // exact string, such as "A".
        boolean containsContact = false;
        for (int i = 0; i < contacts.size(); i++) {
            if (letter.equals(contacts.get(i))) {
                containsContact = true;
                break;
            }
        }
        return containsContact;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = lastIndex;
        final OnTouchingLetterChangedListener listener = touchListener;
        // Example: height 560 and 28 labels give 20 px per label; y = 95 yields 4.75, truncated to
        // 4, which is "C". A y slightly above the top, say -10, truncates toward zero and also
        // gives 0.
        final int index = (int) (y / getHeight() * indexLabels.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                lastIndex = -1;
                break;

            // DOWN and MOVE events take this branch.
            default:
                setBackgroundColor(ResourceUtils.getColor(R.color.color_0B000000));
                // The listener fires only when the finger crosses into a different label, not on
                // every move within one.
                if (oldIndex != index) {
                    if (index >= 0 && index < indexLabels.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(indexLabels[index]);
                        }
                        if (hintView != null) {
                            hintView.setText(indexLabels[index]);
                            hintView.setVisibility(View.VISIBLE);
                        }
                        // lastIndex is cleared on release, so touching the same letter again
                        // notifies the listener.
                        lastIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division leaves spare pixels at the bottom; for example, 570 / 28 gives 20 px
        // per label and 10 px unused.
        int singleHeight = height / indexLabels.length;

        for (int i = 0; i < indexLabels.length; i++) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // Paint settings are applied again on each pass because reset() at the end of the loop
            // clears them.
            paint.setTextSize(ScreenUtils.dp2Px(12));

            if (!containsContact(indexLabels[i])) {
                paint.setColor(ResourceUtils.getColor(R.color.color_595B61));
            } else {
                paint.setColor(ResourceUtils.getColor(R.color.white));
            }
            float xPos = width / 2 - paint.measureText(indexLabels[i]) / 2;
            // The text baseline sits at the bottom of the label's slot.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(indexLabels[i], xPos, yPos, paint);

            paint.reset();
        }

    }

    public void setContacts(List<String> contacts) {
        // Only the reference is stored; the list is searched again on every draw.
        this.contacts = contacts;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }

    /**
     * Shown with the current label while touching and hidden on release.
     */
    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }
}
