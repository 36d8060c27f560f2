/*
 * Static wrappers that pass debug, error and verbose messages to android.util.Log only while the
 * private enabled flag is set. Nothing here assigns that flag after it starts false.
 */
package com.altetec.dialer.callsplash.colorphone.log;

import android.util.Log;

public class Logger {
    private static boolean enabled = false;

    public static void d(final String tag, final String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(final String tag, final String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(Exception e) {
        if (enabled) {
        }
    }

    public static void v(final String tag, final String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }
}
