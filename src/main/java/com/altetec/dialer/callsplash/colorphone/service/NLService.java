/*
 * Notification listener that records each posted notification in a static set while call flash is
 * on, and lets other code take a snapshot of the set or clear it. Creation is announced on the
 * default EventBus, so subscribers learn when the listener is running. Removals do not touch the
 * set, so entries stay until clearNotifications is called.
 */
package com.altetec.dialer.callsplash.colorphone.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.altetec.dialer.callsplash.colorphone.event.notification.NotificationListenerCreatedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
public class NLService extends NotificationListenerService {

    /**
     * Static so the accessors work without a service instance; every read and write locks on the
     * set itself.
     */
    static Set<StatusBarNotification> activeNotifications = new HashSet<StatusBarNotification>();

    public static void clearNotifications() {
        synchronized(activeNotifications) {
            activeNotifications.clear();
        }
    }

    /**
     * Copies under the lock so callers can iterate without holding it; the order follows the
     * HashSet, not posting order.
     */
    public static ArrayList<StatusBarNotification> getAllNotifications() {

        synchronized(activeNotifications) {
            ArrayList<StatusBarNotification> list=new ArrayList<>();
            list.addAll(activeNotifications);
            return list;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().post(new NotificationListenerCreatedEvent());
    }

    @Override
    public void onNotificationPosted( StatusBarNotification notification ) {

        // Checked at post time: notifications posted while call flash is off are never recorded,
        // even if it is turned on later.
        if (CallFlashSettings.isCallFlashOn()) {

            synchronized(activeNotifications) {
                activeNotifications.add(notification );
            }
        }
    }

    @Override
    public void onNotificationRemoved( StatusBarNotification notification ) {
    }
}
