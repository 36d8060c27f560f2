/*
 * Posts runnables to the main thread's message queue through one shared handler on the main
 * looper.
 */
package com.fentedex.onlinethemes.net;

import android.os.Handler;
import android.os.Looper;

public class UiThread {
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static void runOnUiThread(Runnable r) {
        handler.post(r);
    }
}
