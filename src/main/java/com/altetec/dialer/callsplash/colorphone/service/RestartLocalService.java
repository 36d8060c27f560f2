/*
 * Service that moves itself into the foreground on each start command and gives bound clients an
 * AIDL binder whose single call takes it out of the foreground again. The binder is created on the
 * first bind and reused for later binds to the same instance.
 */
package com.altetec.dialer.callsplash.colorphone.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.altetec.dialer.callsplash.colorphone.IKeepAliveService;

public class RestartLocalService extends Service {

    private ForegroundBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command calls startForeground again with id 100 and a bare Notification, so
        // repeated starts reuse the same id.
        startForeground(100, new Notification());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created lazily once per service instance, so every client gets the same object.
        if (binder == null) {
            binder = new ForegroundBinder();
        }
        return binder;
    }

    public class ForegroundBinder extends IKeepAliveService.Stub {
        @Override
        public void stopForeground() throws RemoteException {
            // Passing true also removes the notification posted by startForeground.
            RestartLocalService.this.stopForeground(true);
        }
    }
}
