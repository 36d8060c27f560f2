/*
 * Runs a periodic check that launches the app's ALIVE action as a new-task activity whenever no
 * running process has exactly the package name. onCreate registers the checker with TaskScheduler
 * and onDestroy removes that same Runnable, so the check runs only while this service exists.
 */
package thirdparty.daemon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;

import java.util.List;

public class DaemonService extends Service {
    private Runnable aliveChecker = new Runnable() {
        @Override
        public void run() {
            boolean alive = false;
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                // Exact match only, so a process named with a suffix after the package name does
                // not count as alive.
                if (info.processName.equals(getPackageName())) {
                    alive = true;
                    break;
                }
            }
            if (!alive) {
                Intent intent = new Intent("com.altetec.dialer.callsplash.colorphone.action.ALIVE");
                // Starting an activity from a Service context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Timings are in milliseconds: 60000 and 300000.
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(60 * 1000L, 300 * 1000L, aliveChecker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskScheduler.removeScheduledTask(aliveChecker);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service after killing it unless it is started again.
        return START_NOT_STICKY;
    }
}
