/*
 * Restarts the local work service, named by its class string in this app's package, on each
 * received broadcast, but drops any broadcast arriving within 500 ms of the last accepted start.
 */
package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BootRemoteServiceReceiver extends BroadcastReceiver {

    private static long lastStartTime;

    private static boolean canStartService(){
        long now = System.currentTimeMillis();
        // The mark is static and starts at 0, so the first broadcast passes. Example: with a start
        // at 10000 ms, a broadcast at 10400 ms (diff 400) is dropped, while one at 10600 ms passes
        // and becomes the new mark.
        if(now - lastStartTime <= 500){
            return false;
        }else{
            lastStartTime = now;
            return true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!canStartService()){
            return;
        }

        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.altetec.dialer.callsplash.colorphone.service.LocalWorkService"));
        try {
            context.startService(i);
        } catch (Exception e) {
        }
    }
}
