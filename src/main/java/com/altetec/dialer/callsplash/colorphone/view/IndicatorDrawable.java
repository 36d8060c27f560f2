/*
 * Draws a single pill shape in a fixed color, 19dp wide and 2dp tall, centered across the bounds'
 * width with its bottom edge 7dp above the bottom of the bounds. Calls to set alpha or a color
 * filter are ignored, so the pill always draws in the same color.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

public class IndicatorDrawable extends Drawable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(Color.parseColor("#FF00BCFF"));
        // The offsets are computed from zero using the bounds' width and height. For example, with
        // a width of 200 and dp2Px(19) returning 57, left is (200 - 57) / 2 = 71 after integer
        // division.
        int left = (bounds.width() - ScreenUtils.dp2Px(19)) / 2;
        rect.set(left, bounds.height() - ScreenUtils.dp2Px(9), left + ScreenUtils.dp2Px(19), bounds.height() - ScreenUtils.dp2Px(7));
        // A 100dp corner radius is much larger than the 2dp height, so both short ends are drawn
        // fully rounded.
        canvas.drawRoundRect(rect, ScreenUtils.dp2Px(100), ScreenUtils.dp2Px(100), paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
