/*
 * Forces a RelativeLayout to be square, with its side taken from the width the parent allows.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class VaultSquareGridLayout extends RelativeLayout {
    public VaultSquareGridLayout(Context context){
        super(context);
    }

    public VaultSquareGridLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public VaultSquareGridLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The first measure only reads the width. getDefaultSize gives the spec size for exact or
        // at-most specs and 0 for unspecified ones, so a parent offering exactly 300 wide and at
        // most 800 high yields a 300×300 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // Square: the measured width is used for both dimensions
        int squareSpec = View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
