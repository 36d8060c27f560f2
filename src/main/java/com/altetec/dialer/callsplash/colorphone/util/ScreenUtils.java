/*
 * Screen and device facts read from the application's current display metrics and Build constants,
 * for code that holds no Context.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.os.Build;
import android.util.DisplayMetrics;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return ApplicationEx.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2Px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
