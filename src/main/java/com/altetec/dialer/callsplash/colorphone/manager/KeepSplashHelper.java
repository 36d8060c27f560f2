/*
 * Counts in preferences how many times the splash was kept today, with the enable flag and daily
 * limit taken from server config. markKeepSplash updates the last time and the counter.
 * needKeepToday compares today's count with the limit.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.altetec.dialer.callsplash.colorphone.util.DateHelper;

public class KeepSplashHelper {

    private static int todayKeepSplashCount() {
        long time = PreferenceHelper.getLong("KEEP_SPLASH_LAST_TIME", 0);
        if (DateHelper.isToday(time)) {
            return PreferenceHelper.getInt("KEEP_SPLASH_COUNT_TODAY", 0);
        } else {
            return 0;
        }
    }

    public static boolean keepSplashEnabled() {
        return ServerConfig.getInstance().enableKeepSplash();
    }

    public static void markKeepSplash() {
        // The previous time is read before it is overwritten, so the day check below sees the
        // earlier mark. A mark on the same day increments the counter; otherwise the counter
        // restarts at 1.
        long time = PreferenceHelper.getLong("KEEP_SPLASH_LAST_TIME", 0);
        PreferenceHelper.setLong("KEEP_SPLASH_LAST_TIME", System.currentTimeMillis());
        int count = PreferenceHelper.getInt("KEEP_SPLASH_COUNT_TODAY", 0);
        if (DateHelper.isToday(time)) {
            count++;
        } else {
            count = 1;
        }
        PreferenceHelper.setInt("KEEP_SPLASH_COUNT_TODAY", count);

    }

    public static boolean needKeepToday() {
        int keepCount = todayKeepSplashCount();
        // With the default limit of 1, a single mark today makes this false until the next day.
        return keepCount < ServerConfig.getInstance().keepSplashCountPerDay();
    }
}
