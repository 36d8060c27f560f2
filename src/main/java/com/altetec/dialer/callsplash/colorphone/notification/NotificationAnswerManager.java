/*
 * Answers an incoming call through the notification listener. answerByNLService scans NLService's
 * notifications and fires the pending intent of each action whose title matches a known answer
 * label, then clears that list. Static helpers decide whether this path applies (API 24 and up,
 * with the listener enabled for this package), open the listener settings with request code 2017,
 * and show a system-alert guide dialog. The singleton tracks a pending permission request: callers
 * set the requesting activity and the waiting flag. When a NotificationListenerCreatedEvent
 * arrives with access enabled, it closes the settings page, shows a toast and clears that state.
 */
package com.altetec.dialer.callsplash.colorphone.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.notification.NotificationListenerCreatedEvent;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.service.NLService;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.view.dialog.AuthorityGuideDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class NotificationAnswerManager {
    /**
     * The activity that opened the settings page with request code 2017; it is used to finish that
     * page and is cleared once access is confirmed.
     */
    private Activity requestActivity;
    /**
     * onEventMainThread acts only while this is true; it is reset to false after access is
     * confirmed.
     */
    private boolean waitingForResult;
    private static NotificationAnswerManager instance;
    private static AuthorityGuideDialog permissionDialog;
    /**
     * Answer-button titles in several languages, each compared against the full action title
     * through StringUtils.equalIngoreCaseWithoutNull.
     */
    private static HashSet<String> answerLabels = new HashSet<String>() {{
        add("Answer");
        add("接聽");
        add("接听");
        add("ANNEHMEN");
        add("Responder");
        add("RÉPONDRE");
        add("उत्तर");
        add("إجابة");
        add("الرد");
        add("Annehmen");
        add("Répondre");
        add("उत्तर दें");
        add("Jawab");
        add("Rispondi");
        add("電話に出る");
        add("応答");
        add("전화 받기");
        add("응답");
        add("ATENDER");
        add("Ответить");
        add("รับสาย");
        add("Yanıtla");
        add("Trả lời");
    }};

    /**
     * Registered on the event bus so that onEventMainThread receives NotificationListenerCreatedEvent events. It
     * is unregistered only in finalize.
     */
    private NotificationAnswerManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static void answerByNLService() {
        ArrayList<StatusBarNotification> notifications = NLService.getAllNotifications();
        // Returning early on an empty list also skips clearNotifications.
        if (notifications.isEmpty()) {
            return;
        }

        try {
            for (StatusBarNotification notification : notifications) {
                // Notification.actions is only read on KitKat or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (notification.getNotification().actions != null) {
                        for (Notification.Action action : notification.getNotification().actions) {
                            for (String answerLabel : answerLabels) {
                                if (StringUtils.equalIngoreCaseWithoutNull(action.title.toString(), answerLabel)) {
                                    action.actionIntent.send();
                                    // This break leaves only the label loop, so the remaining
                                    // actions and notifications are still checked, and more than
                                    // one matching action can be sent.
                                    break;
                                }
                            }

                        }
                    }
                }
            }
            // The list is cleared only when the scan finishes; an exception from send() stops the
            // scan and leaves the list as it is.
            NLService.clearNotifications();
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    public static boolean canAnswerByNotification() {
        return needAnswerByNLService() && isNLServiceEnabled();
    }

    public static void finishNLServiceSettingPage(Activity activity) {
        // Closes the settings activity that requestNLServicePermission started for result with the
        // same code 2017.
        activity.finishActivity(2017);
    }

    public static NotificationAnswerManager getInstance() {
        // Creation is synchronized on the class, so only one instance is built and registered on
        // the bus.
        synchronized (NotificationAnswerManager.class) {
            if (instance == null) {
                instance = new NotificationAnswerManager();
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isNLServiceEnabled() {
        boolean enabled = false;
        try {
            try {
                String pkgName = ApplicationEx.getInstance().getPackageName();
                // The setting holds colon-separated flattened component names, such as
                // "pkg/.Svc:other/.Svc". Access counts as enabled when any entry's package equals
                // this app's package, whichever service of it is named.
                final String flat = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), "enabled_notification_listeners");
                if (!TextUtils.isEmpty(flat)) {
                    final String[] names = flat.split(":");
                    for (int i = 0; i < names.length; i++) {
                        final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                        if (cn != null) {
                            if (TextUtils.equals(pkgName, cn.getPackageName())) {
                                enabled = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable e) {
        }
        return enabled;
    }

    /**
     * answering through the notification action is used from API 24 on;
     */
    public static boolean needAnswerByNLService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean requestNLServicePermission(Activity activity) {
        boolean success = false;
        // Returns true when access is already enabled or the settings screen was launched, and
        // false only when launching threw.
        if (!isNLServiceEnabled()) {
            try {
                activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 2017);
            } catch (Exception e) {
                return success;
            }
        }
        return true;
    }

    public static void showPermissionDialog(final boolean isSystemAlertWindow, long delay, final String title, final String tip) {
        try {
            // permissionDialog is assigned only when the scheduled task runs, so this check sees
            // the dialog state at call time, not at show time.
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                TaskScheduler.scheduleTaskOnUiThread(delay, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LocaleUtils.updateLocaleIfNeed(ApplicationEx.getInstance());
                            permissionDialog = new AuthorityGuideDialog(ApplicationEx.getInstance(), title, tip, isSystemAlertWindow);
                            // TYPE_SYSTEM_ALERT lets the dialog be shown from the application
                            // context without an activity window.
                            permissionDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            permissionDialog.setCanceledOnTouchOutside(false);
                            permissionDialog.show();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {
            permissionDialog = null;
        }
    }

    public static void showPermissionDialog(final boolean isSystemAlertWindow, final String title, final String tip) {
        // Uses a default delay of 1000 ms.
        showPermissionDialog(isSystemAlertWindow, 1000, title, tip);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(NotificationListenerCreatedEvent event) {
        // An event that arrives while no request is pending, or while access is still off, is
        // ignored and the state is kept.
        if (waitingForResult && isNLServiceEnabled()) {
            if (requestActivity != null) {
                finishNLServiceSettingPage(requestActivity);
            }

            ToastUtils.showToast(R.string.notification_access_authority_success_desc, Toast.LENGTH_SHORT);
            requestActivity = null;
            waitingForResult = false;

            Analytics.logEventWithSession("NL_SERVICE - guide - enable");
        }
    }

    public void setRequestActivity(Activity requestActivity) {
        this.requestActivity = requestActivity;
    }

    public void setRequestStatus(boolean status) {
        waitingForResult = status;
    }
}
