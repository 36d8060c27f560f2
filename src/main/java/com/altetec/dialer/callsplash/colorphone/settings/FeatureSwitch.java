/*
 * Stores on/off states of integer-numbered features in preferences and logs each write to
 * analytics. IDs map to preference keys through prefKeys and to event names through eventNames.
 * isOn falls back to defaultValue when nothing is stored; setOn and switchState write the new
 * value first, then log it.
 */
package com.altetec.dialer.callsplash.colorphone.settings;

import android.util.SparseArray;

import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import java.util.HashMap;
import java.util.Map;

public class FeatureSwitch {

    // 101: caller id
    private static SparseArray<String> prefKeys = new SparseArray<String>() {{
        put(101,      "CALL_DETAIL_SETTING");
    }};

    private static SparseArray<String> eventNames = new SparseArray<String>() {{
        put(101,      "S_CALLER_ID");
    }};

    private static void logSwitchEvent(int feature, boolean isOn) {

        // An ID missing from eventNames makes get return null, which concatenates as "null"; for
        // 101 switched on the name is "setting - S_CALLER_ID - true".
        String eventName = "setting - " + eventNames.get(feature) + " - " + isOn;

        Map<String, String> params = new HashMap<>();
        params.put("key", isOn ? "on" : "off");
        Analytics.logEventWithSession(eventName, params);
    }

    /**
     * Default state of a feature; every feature defaults to off.
     */
    @SuppressWarnings("SameReturnValue")
    public static boolean defaultValue(int feature) {
        switch (feature) {

            case 101 :
                // isOn evaluates defaultValue eagerly as an argument, so each isOn(101) call runs
                // this, whatever is stored.
                ServerConfig.getInstance().enableCallerId();
                return false;

        }
        return false;
    }

    public static boolean isOn(int feature) {
        return PreferenceHelper.getBoolean(prefKeys.get(feature), defaultValue(feature));
    }

    public static void setOn(int feature) {
        PreferenceHelper.setBoolean(prefKeys.get(feature), true);
        logSwitchEvent(feature, true);
    }

    public static boolean switchState(int feature) {
        // Inverts the current state, including the default, so the first toggle with nothing
        // stored writes and returns true.
        boolean isOn = !isOn(feature);
        PreferenceHelper.setBoolean(prefKeys.get(feature), isOn);
        logSwitchEvent(feature, isOn);
        return isOn;
    }

}
