/*
 * Records the app's version code in preferences and logs an APP_VERSION analytics event for a
 * fresh install or an update. logVersion first stores the very first version once. It then
 * compares the current version code with the last stored one. No stored value counts as a first
 * install, a different value counts as an update, and an equal value logs nothing.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import java.util.HashMap;
import java.util.Map;

public class AppVersionLogger {

    private static AppVersionLogger instance;

    /**
     * The lock is taken on every call, not only the first.
     */
    public static AppVersionLogger getInstance() {
        synchronized (AppVersionLogger.class) {
            if (instance == null) {
                instance = new AppVersionLogger();
            }
        }
        return instance;
    }

    private AppVersionLogger() {
    }

    public void logVersion() {
        saveFirstInstallVersion();
        checkInstallVersion();
    }

    private void saveFirstInstallVersion() {
        try {
            // This key is written only once, so later upgrades keep the original version code. Any
            // exception here, including one from reading the package version, is swallowed.
            if (!PreferenceHelper.contains("FIRST_INSTALL_VERSION")) {
                int versionCode = InstallInfo.getVersionCode(ApplicationEx.getInstance());
                PreferenceHelper.setInt("FIRST_INSTALL_VERSION", versionCode);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void checkInstallVersion() {
        int lastInstallVersion = PreferenceHelper.getInt("LAST_INSTALL_VERSION", -1);
        int currentVersionCode = InstallInfo.getVersionCode(ApplicationEx.getInstance());
        // -1 means never recorded. Example: stored 41 and current 42 stores 42 and logs "update" =
        // "42"; stored 42 and current 42 does nothing.
        if (lastInstallVersion == -1) {
            saveInstallVersion(currentVersionCode);
        } else if (currentVersionCode != lastInstallVersion) {
            saveUpdatedVersion(currentVersionCode);
        }
    }

    private void saveInstallVersion(int currentVersionCode) {
        PreferenceHelper.setInt("LAST_INSTALL_VERSION", currentVersionCode);
        logInstallVersion(currentVersionCode, true);
    }

    private void saveUpdatedVersion(int currentVersionCode) {
        PreferenceHelper.setInt("LAST_INSTALL_VERSION", currentVersionCode);
        logInstallVersion(currentVersionCode, false);
    }

    private void logInstallVersion(int currentVersionCode, boolean isFirstInstall) {
        Map map = new HashMap<>();
        if (isFirstInstall) {
            // The version goes in as a string. The key "first" or "update" tells the two cases
            // apart within the same event.
            map.put("first", "" + currentVersionCode);
        } else {
            map.put("update", "" + currentVersionCode);
        }
        Analytics.logEventWithSession("APP_VERSION", map);
    }
}
