/*
 * Hands every received broadcast to ServiceStarter.startAllServiceIfNeed, catching any exception
 * so a failure there does not propagate out of onReceive.
 */
package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altetec.dialer.callsplash.colorphone.manager.ServiceStarter;

public class BootServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ServiceStarter.startAllServiceIfNeed(context);
        } catch (Exception e) {

        }
    }
}
