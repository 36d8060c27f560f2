package com.altetec.dialer.callsplash.colorphone.util;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

/**
 * Resource lookups through the application, for code that holds no Context.
 */
public class ResourceUtils {

    /**
     * Uses the application's resources, so results follow the app configuration, not an
     * Activity's.
     */
    public static String getString(int resId) {
        return ApplicationEx.getInstance().getResources().getString(resId);
    }

    public static int getColor(int colorRes) {
        return ApplicationEx.getInstance().getResources().getColor(colorRes);
    }
}
