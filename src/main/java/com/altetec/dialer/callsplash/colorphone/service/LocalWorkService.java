/*
 * Service that, when created, schedules a single delayed task through TaskScheduler; that task
 * sends retention and activity reports when their preference flags are set, then registers the
 * call receiver. The work begins only in onCreate, so later start commands on a running instance
 * add nothing. On destroy it asks the system to start it again, which creates a fresh instance
 * whose onCreate repeats the delayed work.
 */
package com.altetec.dialer.callsplash.colorphone.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.CallController;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;

public class LocalWorkService extends Service {

    private void startWork() {

        prepareWork();
        scheduleReports();
    }

    private void prepareWork() {

    }

    /**
     * Both flags default to false, so no report is sent until a true value has been stored; the
     * receiver registration runs either way.
     */
    private void scheduleReports() {

        // The 2000 delay is passed to TaskScheduler, so its unit and the thread that runs the task
        // are set there.
        TaskScheduler.schedule(2000, new Runnable() {
            @Override
            public void run() {
                if (PreferenceHelper.getBoolean("retention_posting", false)) {
                    RetentionReporter.reportRetention();
                }
                if (PreferenceHelper.getBoolean("active_posting", false)) {
                    RetentionReporter.reportActivity();
                }

                // Runs for every new instance, including those started from onDestroy.
                CallController.getInstance().registerCallReceiver();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starting the same class from its own onDestroy gives it a new instance and so a new pass
        // through onCreate.
        Intent i = new Intent(this, LocalWorkService.class);
        startService(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation's return value decides how the system treats the service after
        // its process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding, so the service can only be started.
        return null;
    }
}
