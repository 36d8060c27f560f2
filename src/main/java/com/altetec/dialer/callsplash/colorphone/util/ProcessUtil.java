/*
 * Tells whether the calling process is the app's main process. It finds its own pid among the
 * running app processes and compares that process's name with the package name.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtil {

    /**
     * The main process is the one named after the package; ":base" and ":daemon" are not.
     */
    public static boolean isMainProcess(Context context) {
        String name = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    name = info.processName;
                    break;
                }
            }
        }
        // When the name cannot be found (no ActivityManager, no process list, or pid not listed),
        // the process counts as the main one.
        return name == null || name.equals(context.getPackageName());
    }
}
