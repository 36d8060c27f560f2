package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.altetec.dialer.callsplash.colorphone.event.HomeKeyEvent;

import de.greenrobot.event.EventBus;

/**
 * Watches the home and recent-apps keys through the system-dialogs broadcast and posts a
 * HomeKeyEvent: false for the home key, true for recent apps.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    public static IntentFilter getHomeWatcherFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This broadcast also fires for other reasons. Only the reason extra decides, and any
        // other reason posts nothing.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            // The extra may be absent. Calling equals on the literals keeps a null reason from
            // throwing.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                EventBus.getDefault().post(new HomeKeyEvent().setLongPress(false));
            } else if ("recentapps".equals(reason)) {
                EventBus.getDefault().post(new HomeKeyEvent().setLongPress(true));
            }
        }
    }
}
