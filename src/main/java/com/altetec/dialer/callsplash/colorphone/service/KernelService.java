package com.altetec.dialer.callsplash.colorphone.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.altetec.dialer.callsplash.colorphone.IKeepAliveService;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

/**
 * Keep-alive service (ServiceStarter id 2). It starts RestartLocalService, which goes foreground
 * on its start command, binds to it and asks it through IKeepAliveService to leave the foreground
 * again, which drops its notification.
 */
public class KernelService extends Service {

    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the remote call fails, the error is only logged and the binding stays.
                IKeepAliveService.Stub.asInterface(service).stopForeground();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, RestartLocalService.class);
        // Started before binding, so the service keeps running on its start command and does not
        // end when this one unbinds.
        startService(intent);
        // Records whether the bind succeeded. onDestroy unbinds only then, because unbinding a
        // connection that is not bound throws.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients that bind to this service get no binder.
        return null;
    }
}
