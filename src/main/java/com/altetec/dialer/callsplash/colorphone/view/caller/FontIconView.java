/*
 * A TextView that draws its text with a typeface loaded from the app's assets. The font name comes
 * from the typefaceName XML attribute or from a constructor argument, and ".ttf" is appended to
 * it. The dialpad uses it for the label of key 1, and the search list uses it as the contact icon
 * placeholder.
 */
package com.altetec.dialer.callsplash.colorphone.view.caller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;

import java.util.HashMap;
import java.util.Map;

public class FontIconView extends TextView {

	private static Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();

	public FontIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attributes are recycled in finally, so the TypedArray is released even if loading
		// the typeface throws.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontIconView, 0, 0);
		
		try {
            loadTypeface(context, a.getString(R.styleable.FontIconView_typefaceName));
        } finally {
            a.recycle();
        }
	}

	public FontIconView(Context context, String fontName) {
		super(context);
		
		loadTypeface(context, fontName);
		
	}
	

	private void loadTypeface(Context context, String fontName) {
		String name = fontName;
        // With no name given, the file loaded is "icons.ttf". A new Typeface is created from
        // assets on every construction.
        if (name == null) {
            name = "icons";
        }
        Typeface typeFont = Typeface.createFromAsset(context.getAssets(), name + ".ttf");
        setTypeface(typeFont);
    }
	
}
