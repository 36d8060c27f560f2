/*
 * TextView whose three constructors all call init after super, which keeps the given Context in a
 * field; drawing and text handling come from TextView unchanged.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	private Context context;

	private Typeface typeface = null;


	public CustomTextView(Context context) {
		super(context);
		init(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Public, so besides the constructors any caller can replace the stored Context.
	 */
	public void init(Context context) {
		this.context = context;
	}

}
