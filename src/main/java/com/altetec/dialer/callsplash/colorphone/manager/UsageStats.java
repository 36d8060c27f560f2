/*
 * Stores timestamps in preferences under keys the caller chooses. It also logs how long a new user
 * stayed after entering the main activity, bucketed by whole minutes.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import java.util.HashMap;
import java.util.Map;

public class UsageStats {

    public static void markTime(String tag) {
        PreferenceHelper.setLong(tag, System.currentTimeMillis());
    }

    /**
     * Buckets run from 0 minutes giving 1 up to 4 minutes giving 5; 5 or more minutes, or a
     * negative duration, gives -1. Example: 150 s is 2 whole minutes, giving 3. A missing start
     * time reads as 0, so the duration spans all epoch time and lands on -1.
     */
    public static void statNewUserDuration() {
        long startTime = PreferenceHelper.getLong("ENTER_MAIN_ACTIVITY_TIME", 0);
        long duration = System.currentTimeMillis() - startTime;
        int ret = -1;
        int minutes = (int)(duration / 60000);
        switch (minutes) {
            case 0:
                ret = 1;
                break;
            case 1:
                ret = 2;
                break;
            case 2:
                ret = 3;
                break;
            case 3:
                ret = 4;
                break;
            case 4:
                ret = 5;
                break;
        }
        Map map = new HashMap<>();
        map.put("key", "" + ret);
        Analytics.logEventWithSession("APP_EXIT - duration", map);
    }
}
