/*
 * Runs as a scheduled job whose only work is to start LocalWorkService by component name, with a
 * static time throttle that drops starts arriving within 500 milliseconds of the last accepted
 * one. The job finishes inside onStartJob, so it holds no work open.
 */
package com.altetec.dialer.callsplash.colorphone.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    /**
     * Shared by every instance because it is static; starting at zero lets the first call pass.
     */
    private static long lastStartTime = 0;

    private static boolean allowStart() {

        boolean allow = true;

        long now = System.currentTimeMillis();

        // Strictly greater: with a last start at 10,000, a call at 10,500 is refused and one at
        // 10,501 is accepted and becomes the new reference; refused calls leave the reference
        // unchanged.
        if (now - lastStartTime > 500) {

            lastStartTime = now;
        } else {

            allow = false;
        }

        return allow;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        if (allowStart()) {
            Intent i = new Intent();
            // The target is named by a string, so renaming LocalWorkService means changing this
            // text too.
            i.setComponent(new ComponentName(getPackageName(), "com.altetec.dialer.callsplash.colorphone.service.LocalWorkService"));
            try {
                // Any exception from startService is swallowed, so the job still returns normally.
                startService(i);
            } catch (Exception e) {
                // Ignore
            }
        }
        // False reports the work as already finished, so the system does not wait for a later
        // completion call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // False asks the system not to reschedule the job after it is stopped.
        return false;
    }

}
