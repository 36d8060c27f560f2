/*
 * Singleton that registers two receivers on the application context: one for screen-on, screen-off
 * and user-present broadcasts, and a home-key receiver. Both are unregistered when the application
 * reports that it is closing. Creating the instance is what registers them.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Intent;
import android.content.IntentFilter;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.broadcast.HomeKeyReceiver;
import com.altetec.dialer.callsplash.colorphone.broadcast.ScreenStateReceiver;

public class ScreenReceiverManager implements ApplicationEx.AppCloseListener {

    private static ScreenReceiverManager instance = null;
    private ScreenStateReceiver screenReceiver;
    private HomeKeyReceiver homeKeyReceiver;

    public static ScreenReceiverManager getInstance() {
        if (instance == null) {
            synchronized (ScreenReceiverManager.class) {
                instance = new ScreenReceiverManager();
            }
        }
        return instance;
    }

    private ScreenReceiverManager() {
        ApplicationEx.getInstance().addListener(this);
        registerReceivers();
    }

    @Override
    public void onAppClose() {
        // Both receivers exist here, because the constructor runs registerReceivers before this
        // listener can be called.
        ApplicationEx.getInstance().unregisterReceiver(screenReceiver);
        ApplicationEx.getInstance().unregisterReceiver(homeKeyReceiver);
    }

    private void registerReceivers() {
        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.setPriority(90000);
        // Screen on and off broadcasts reach only receivers registered at runtime like this one,
        // not receivers declared in the manifest.
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        ApplicationEx.getInstance().registerReceiver(screenReceiver, screenFilter);

        homeKeyReceiver = new HomeKeyReceiver();
        // The filter comes from the receiver class itself.
        ApplicationEx.getInstance().registerReceiver(homeKeyReceiver, HomeKeyReceiver.getHomeWatcherFilter());
    }

}
