/*
 * Two device-family checks: one on the Build manufacturer string, one on a ROM system property
 * read through reflection.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.os.Build;
import android.text.TextUtils;

public class RomUtils {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A MIUI ROM sets the system property ro.miui.ui.version.name.
     */
    public static boolean checkIsMiuiRom() {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            // SystemProperties is a hidden class reached by reflection; if the class or method is
            // missing, the catch returns false.
            String name = (String) sp.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}
