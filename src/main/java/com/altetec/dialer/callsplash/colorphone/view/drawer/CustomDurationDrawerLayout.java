package com.altetec.dialer.callsplash.colorphone.view.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's navigation drawer; it opens and closes like the support DrawerLayout.
 */
public class CustomDurationDrawerLayout extends DrawerLayout {

    /**
     * These constructors only pass through. Nothing here changes how DrawerLayout behaves.
     */
    public CustomDurationDrawerLayout(Context context) {
        super(context);
    }

    public CustomDurationDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDurationDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
