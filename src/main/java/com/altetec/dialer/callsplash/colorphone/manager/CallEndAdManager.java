/*
 * Decides whether the call-end ad may be shown, and loads it through the shared ad loader under
 * slot 1014. needShow requires all four gates: the server flag is on, more than a day has passed
 * since first install, more than two hours have passed since the last recorded show, and there
 * were fewer than three shows today. This class only reads the show time and count from
 * preferences and never writes them.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.altetec.dialer.callsplash.colorphone.ads.AdLoader;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;

public class CallEndAdManager {

    private static CallEndAdManager instance;

    /**
     * Resolved once at class initialization, from the same slot 1014 that loadAd uses.
     */
    private static final String  googleInstId = AdUnitIds.getInstance().getGoogleInstId(
                    1014);

    public static CallEndAdManager getInstance() {
        synchronized (CallEndAdManager.class) {
            if (instance == null) {
                instance = new CallEndAdManager();
            }
        }
        return instance;
    }

    private CallEndAdManager() {
    }

    public boolean needShow() {
        boolean enableCallEndAd = ServerConfig.getInstance().enableCallEndAd();
        boolean firstInstallEnough = isFirstInstallOverOneDay();
        boolean coolDownEnough = isCallAdCooldownOver();
        boolean underLimit = isShowCountUnderLimit();

        return enableCallEndAd
                && firstInstallEnough
                && coolDownEnough
                && underLimit;
    }

    public void loadAd() {
        AdLoader.getInstance().tryLoad(ApplicationEx.getInstance(),
                1014);
    }

    private boolean isFirstInstallOverOneDay() {
        long firstInstallTime = InstallInfo.getFirstInstallTime();
        // 86,400,000 ms is 24 hours, so this stays false until a full day after first install.
        return System.currentTimeMillis() - firstInstallTime > 86400000L;
    }

    private boolean isCallAdCooldownOver() {
        long lastShowTime = PreferenceHelper.getLong("CALL_AD_LAST_SHOW_TIME", 0);
        // 7,200,000 ms is two hours. With no recorded show the default 0 makes this true.
        return System.currentTimeMillis() - lastShowTime > 7200000L;
    }

    private boolean isShowCountUnderLimit() {
        int count = todayShowCount();
        return count < 3;
    }

    /**
     * The stored count belongs to the day of the last show. Example: last show yesterday with
     * count 3 gives 0 today, so the limit check passes.
     */
    private int todayShowCount() {
        long lastShowTime = PreferenceHelper.getLong("CALL_AD_LAST_SHOW_TIME", 0);
        if (DateHelper.isToday(lastShowTime)) {
            return PreferenceHelper.getInt("CALL_AD_SHOW_COUNT_TODAY", 0);
        } else {
            return 0;
        }
    }

}
