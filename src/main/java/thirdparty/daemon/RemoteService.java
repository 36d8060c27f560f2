/*
 * Asks ServiceStarter, with the application instance, to start the app's services on creation and
 * again on bind; onBind returns null, so clients receive no binder interface.
 */
package thirdparty.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.ServiceStarter;

public class RemoteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        ServiceStarter.startAllServiceIfNeed(ApplicationEx.getInstance());
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceStarter.startAllServiceIfNeed(ApplicationEx.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
