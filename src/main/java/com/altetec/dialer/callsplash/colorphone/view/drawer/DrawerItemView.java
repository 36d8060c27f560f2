/*
 * The constructor sets orientation and gravity after super, so children always sit side by side
 * and centred vertically, whatever the layout attributes say.
 */
package com.altetec.dialer.callsplash.colorphone.view.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A horizontal row of the navigation drawer (icon and label).
 */
public class DrawerItemView extends LinearLayout {

    public DrawerItemView(Context context) {
        this(context, null);
    }

    public DrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
