/*
 * Decides when to post reminder notifications and leaves the posting itself to NotificationSender.
 * Each notify method checks a gate built from stored preference timestamps, whether MainActivity
 * is showing and, for some kinds, other settings. When the gate passes, the method posts, stores
 * the current time under the key that gate reads and logs an analytics event, which limits each
 * kind to once per day. The singleton subscribes to EventBus when it is first built, so screen-on
 * events trigger the fake-call guide check, and it unsubscribes when the app reports closing.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.fentedex.onlinethemes.api.ThemeSyncManager;
import com.fentedex.onlinethemes.callback.ThemeSyncCallback;
import com.fentedex.onlinethemes.theme.OnlineTheme;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.ScreenOnEvent;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.NetworkUtil;

import java.util.List;

import de.greenrobot.event.EventBus;

public class NotificationScheduler implements ApplicationEx.AppCloseListener {
    private static NotificationScheduler instance;

    /**
     * Registration happens here, so nothing reacts to ScreenOnEvent until getInstance has been
     * called at least once.
     */
    private NotificationScheduler() {
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);
    }

    /**
     * True only when DateHelper reports a week night, no guide was posted today and MainActivity
     * is not showing; the stored time defaults to 0 when it was never written.
     */
    private boolean isFakeCallGuideDue() {
        boolean isInSuitableTime = DateHelper.isWeekNight();
        long lastCallTime = PreferenceHelper.getLong("notify_guide_fake_call_time", 0);
        boolean isDue = !DateHelper.isToday(lastCallTime);
        boolean isMainActivityHidden = !MainActivity.isShowing;

        return isInSuitableTime && isDue && isMainActivityHidden;
    }

    public static NotificationScheduler getInstance() {
        synchronized (NotificationScheduler.class) {
            if (null == instance) {
                instance = new NotificationScheduler();
            }
        }
        return instance;
    }

    /**
     * Does nothing when not on Wi-Fi. On success it posts at most one notification, for the first
     * fetched theme found in neither synced list (2 or 3); a failed load posts nothing.
     */
    public static void tryGetNewOnlineTheme(final int type) {
        if (NetworkUtil.isConnectedWifi(ApplicationEx.getInstance())) {

            ThemeSyncManager.getInstance().getThemesByTag(type, new
                    ThemeSyncCallback() {
                @Override
                public void onLoadThemes(List<OnlineTheme> themes) {
                    List<OnlineTheme> appliedThemes = ThemeSyncManager.getSyncedThemeList(ApplicationEx.getInstance(), 2);
                    List<OnlineTheme> callThemes = ThemeSyncManager.getSyncedThemeList(ApplicationEx.getInstance(), 3);

                    for (OnlineTheme theme : themes) {
                        if (!appliedThemes.contains(theme)&&!callThemes.contains(theme)){
                            NotificationScheduler.getInstance().notifyOnlineNewTheme(theme, type);
                            break;
                        }
                    }
                }

                @Override
                public void onLoadThemesFail() {

                }
            });
        }
    }

    /**
     * All five conditions must hold: no theme change today, no such notice today, not installed
     * today, call flash turned on at some point, and MainActivity hidden.
     */
    public boolean canNotifyCallThemeChange() {
        long lastChangeThemeTime = PreferenceHelper.getLong("LAST_CHANGE_CALL_THEME_TIME", 0);
        long lastNotifyThemeChangeTime = PreferenceHelper.getLong("NOTIFY_LAST_TIME_THEME_CHANGE", 0);
        long installTime = PreferenceHelper.getLong("first_install_time", 0);
        boolean turnOnBefore = CallFlashSettings.everTurnOn();

        return !DateHelper.isToday(lastChangeThemeTime)
                &&
                !DateHelper.isToday(lastNotifyThemeChangeTime)
                &&
                !DateHelper.isToday(installTime)
                &&
                turnOnBefore
                &&
                !MainActivity.isShowing;
    }

    public boolean canNotifyMissedCall() {
        long lastCallTime = PreferenceHelper.getLong("MISSED_CALL_LAST_NOTIFY_TIME", 0);
        boolean isDue = !DateHelper.isToday(lastCallTime);
        boolean isMainActivityHidden = !MainActivity.isShowing;

        return isDue && isMainActivityHidden;
    }


    /**
     * Storing NOTIFY_LAST_TIME_THEME_CHANGE after sending is what makes canNotifyCallThemeChange
     * refuse a second notice on the same day.
     */
    public void notifyCallThemeChange() {
        if (canNotifyCallThemeChange()) {
            NotificationSender.getInstance().sendNewCallShowNotification();
            PreferenceHelper.setLong( "NOTIFY_LAST_TIME_THEME_CHANGE", System.currentTimeMillis());
            Analytics.logEventWithSession("NOTIFY_SHOW - call theme");

        }
    }

    public void notifyFakeCallGuideInWeek() {

        boolean isDueForDay = isFakeCallGuideDue();

        if (isDueForDay) {
            NotificationSender.getInstance().sendFakeCallGuideNotification();
            PreferenceHelper.setLong("notify_guide_fake_call_time", System.currentTimeMillis());
            Analytics.logEventWithSession("NOTIFY_SHOW - fake call weekend");
        }

    }

    /**
     * The daily gate applies per notice, not per number, so once one missed-call notice has been
     * posted today, later missed calls that day post nothing.
     */
    public void notifyMissedCall(String number) {
        if (canNotifyMissedCall()) {

            NotificationSender.getInstance().sendMissedCall(number);
            PreferenceHelper.setLong("MISSED_CALL_LAST_NOTIFY_TIME", System.currentTimeMillis());
            Analytics.logEventWithSession("NOTIFY_SHOW - missed call");
        }
    }



    public void notifyOnlineNewTheme(OnlineTheme theme, int type) {
        NotificationSender.getInstance().trySendNewThemeNotification(theme, type);
    }

    /**
     * After this the cached instance no longer receives ScreenOnEvent, and getInstance does not
     * register it again, because the constructor does not run a second time.
     */
    @Override
    public void onAppClose() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(ScreenOnEvent event){
        notifyFakeCallGuideInWeek();
    }


}
