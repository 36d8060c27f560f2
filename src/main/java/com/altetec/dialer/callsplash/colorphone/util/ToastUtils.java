/*
 * Toasts that go through TaskScheduler's UI-thread runner and use the application context, so no
 * Activity is needed.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

public class ToastUtils {

    /**
     * Shows the text on the UI thread, from whichever thread calls.
     */
    public static void showToast(final int stringRes, final int duration) {
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duration is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
                Toast.makeText(ApplicationEx.getInstance(), stringRes, duration).show();
            }
        });
    }
}
