/*
 * Grid view that measures its full content height so that every row is laid out inside a scrolling
 * parent, and that takes no touch events of its own.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * @desp 替代GridView，防止 ScrollView 中只显示一行的问题
 */
public class GridViewForScrollView extends GridView {
    private boolean measuring;

    public GridViewForScrollView(Context context) {
        super(context);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shifting by 2 keeps the size inside the 30 bits a measure spec reserves for size, since the
     * top two bits hold the mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度改为最大整数值的测量规格
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super skips the grid's own scroll and tap handling.
        return false;
    }

}
