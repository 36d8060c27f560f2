/*
 * Keeps the call-flash switch and the chosen flash type in preferences through PreferenceHelper,
 * and logs an Analytics event whenever either is written. Every switch call, on or off, also sets
 * a flag that everTurnOn reads back, so it records that the feature was touched at least once.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import java.util.HashMap;
import java.util.Map;

public class CallFlashSettings {
    public static boolean everTurnOn() {
        return PreferenceHelper.getBoolean("CALL_THEME_EVER_TURN_ON", false);
    }

    /**
     * True only when the flash is on and the stored type equals type; with the defaults (off, type
     * 0) it is false for every type.
     */
    public static boolean flashTypeApplied(int type) {
        return isCallFlashOn() && getCallFlashType() == type;
    }

    public static int getCallFlashType() {
        return PreferenceHelper.getInt("call_flash_type", 0);
    }

    public static boolean isCallFlashOn() {
        return PreferenceHelper.getBoolean("call_flash_on", false);
    }

    public static void setCallFlashType(int type) {
        PreferenceHelper.setInt("call_flash_type", type);
        Map params = new HashMap();
        params.put("key", "" + type);
        Analytics.logEventWithSession("THEME - type", params);
    }

    public static void switchCallFlash() {
        switchCallFlash(!isCallFlashOn());
    }

    public static void switchCallFlash(boolean on) {
        PreferenceHelper.setBoolean("call_flash_on", on);
        Analytics.logEventWithSession(on ? "CALL_SHOW - on" : "CALL_SHOW - off");
        PreferenceHelper.setBoolean("CALL_THEME_EVER_TURN_ON", true);
    }
}
