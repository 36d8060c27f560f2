/*
 * ScrollView that never scrolls on its own to bring a focused or requested child rectangle into
 * view, so it moves only on user input or explicit scroll calls.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ChildNoChangeScrollView extends ScrollView {

	public ChildNoChangeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildNoChangeScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returning zero for every rect cancels the scroll ScrollView would apply when a child takes
	 * focus or requests a rectangle.
	 */
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

}
