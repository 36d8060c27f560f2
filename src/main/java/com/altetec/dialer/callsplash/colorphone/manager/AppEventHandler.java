/*
 * Singleton that listens on the EventBus and reacts to screen events. When the screen turns off,
 * it sets up the online theme sync client and asks the notification scheduler to check for new hot
 * and recommended themes. When the screen turns on, it reports retention, refreshes server config
 * if a fetch is due, posts a call-theme change notification and refreshes the ad priority config.
 * Both screen handlers use the onEventAsync naming, so EventBus runs them off the main thread. The
 * constructor does the registration, and it is undone when the application reports that it is
 * closing.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.fentedex.onlinethemes.api.ThemeSyncManager;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.ScreenOffEvent;
import com.altetec.dialer.callsplash.colorphone.event.ScreenOnEvent;
import com.altetec.dialer.callsplash.colorphone.event.LanguageChangedEvent;
import com.altetec.dialer.callsplash.colorphone.page.ThemeTabPage;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;

import de.greenrobot.event.EventBus;

public class AppEventHandler implements ApplicationEx.AppCloseListener {
    private static AppEventHandler instance = null;

    /**
     * Double-checked lazy creation. The first call also registers this handler, so calling it is
     * what starts event delivery.
     */
    public static AppEventHandler getInstance() {
        if (instance == null) {
            synchronized (AppEventHandler.class) {
                if (instance == null) {
                    instance = new AppEventHandler();
                }
            }
        }
        return instance;
    }

    private AppEventHandler() {
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);
        setup();
    }

    @Override
    public void onAppClose() {
        // After this, no events reach the instance. The static reference stays set, so a later
        // getInstance returns it without registering again.
        EventBus.getDefault().unregister(this);
    }

    private void setup() {

    }

    public void onEventMainThread(LanguageChangedEvent holder) {

    }

    public void onEventAsync(ScreenOffEvent event) {
        // The theme client is otherwise set up only by the online theme tabs.
        ThemeSyncManager.getInstance().init(ApplicationEx.getInstance(), InstallInfo.getChannel(), InstallInfo.getSubChannel(),
                LocaleUtils.get().getLanguage(), 1000 * 60 * 60 * 4, false);
        // These requests run after the init call, so the theme client is configured even if no
        // online theme tab was ever opened. The init interval is 1000*60*60*4 = 14,400,000 ms,
        // four hours.
        NotificationScheduler.tryGetNewOnlineTheme(ThemeTabPage.ThemeType.HOT.type);
        NotificationScheduler.tryGetNewOnlineTheme(ThemeTabPage.ThemeType.RECOMMEND.type);
    }

    private void notifyThemeChange() {
        NotificationScheduler.getInstance().notifyCallThemeChange();
    }

    public void onEventAsync(ScreenOnEvent action) {
        // The config refresh below fetches only if four hours have passed since the last
        // successful fetch.
        RetentionReporter.reportRetention();
        ServerConfig.getInstance().tryRefreshServerConfig();
        notifyThemeChange();
        ApplicationEx.getInstance().tryRefreshAdPriorityConfig();
    }
}
