/*
 * Builds its whole UI in code: a horizontal row of four NumberPickers, each with an equal share of
 * the width, above a confirm button. All four pickers are seeded from one Calendar snapshot taken
 * at construction. Changing the month resizes the day picker's range. Clicking confirm reads the
 * four pickers' values and passes them to the listener, if one is set. There is no year picker, so
 * month lengths are always those of the current year.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.altetec.dialer.callsplash.colorphone.R;

import java.util.Calendar;

/**
 * Month, day, hour and minute pickers in the current year, starting at the present time, with a
 * confirm button that hands the picked values to the TimePickListener.
 */
public class SelectTimeLayout extends LinearLayout {

    public interface TimePickListener {
        /**
         * month is 1-based; day, hour (0-23) and minute are decimal strings.
         */
        void onSelectTime(int month, String day, String hour, String minute);
    }

    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TimePickListener timePickListener;

    public SelectTimeLayout(Context context) {
        super(context);
        initView();
    }

    public SelectTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        Calendar now = Calendar.getInstance();
        LinearLayout pickers = new LinearLayout(getContext());
        pickers.setOrientation(HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        // Calendar.MONTH is 0-based, so January (0) is shown as 1.
        monthPicker = addPicker(pickers, 1, 12, now.get(Calendar.MONTH) + 1);
        // The first day range is the current month's length, e.g. 1-31 in March.
        dayPicker = addPicker(pickers, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        hourPicker = addPicker(pickers, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        minutePicker = addPicker(pickers, 0, 59, now.get(Calendar.MINUTE));
        addView(pickers, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The day range follows the month, e.g. 1-30 for April.
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar cal = Calendar.getInstance();
                // The day is set to 1 before the month so a date such as the 31st does not roll
                // over; otherwise the 31st with the month set to April would become 1 May, and
                // May's length would be used.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // The picker's value is 1-12 and the Calendar month is 0-11, hence newVal - 1.
                cal.set(Calendar.MONTH, newVal - 1);
                dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        });

        Button confirm = new Button(getContext());
        confirm.setText(R.string.text_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePickListener != null) {
                    // Only the month stays an int; the other values go out as plain decimal
                    // strings, e.g. 7 becomes "7" with no zero padding.
                    timePickListener.onSelectTime(monthPicker.getValue(),
                            String.valueOf(dayPicker.getValue()),
                            String.valueOf(hourPicker.getValue()),
                            String.valueOf(minutePicker.getValue()));
                }
            }
        });
        addView(confirm, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private NumberPicker addPicker(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocks focus on the picker's inner text field, so values change by scrolling rather than
        // by typing.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // A width of 0 with weight 1 splits the row evenly among the four pickers.
        parent.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setTimePickListener(TimePickListener timePickListener) {
        this.timePickListener = timePickListener;
    }
}
