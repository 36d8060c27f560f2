/*
 * Schedules activity and retention posts at most once per stored day, with retries. Each report
 * method compares a stored day number with today's and, if they differ, starts its post task
 * unless one is already running. A failed post reuses the same task and retries after a growing
 * delay. Only success clears the in-progress flag, resets the attempt count and drops the task. A
 * preference flag mirrors the in-flight state of each kind across restarts.
 */
package com.altetec.dialer.callsplash.colorphone.stats;

import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.report.post.ActivePostTask;
import com.altetec.dialer.callsplash.colorphone.report.post.PostTask;
import com.altetec.dialer.callsplash.colorphone.report.post.RetentionPostTask;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RetentionReporter {
    private static PostTask retentionTask = null;
    private static PostTask activeTask = null;

    /**
     * Stops a second task from starting while one is pending or retrying; only the success
     * callback clears it.
     */
    private static AtomicBoolean retentionInProgress = new AtomicBoolean(false);
    private static AtomicBoolean activeInProgress = new AtomicBoolean(false);
    /**
     * Failed tries since the last success; the retry delay is computed from it.
     */
    private static AtomicInteger retentionAttempts = new AtomicInteger(0);
    private static AtomicInteger activeAttempts = new AtomicInteger(0);

    private static void postRetention() {
        if (!retentionInProgress.get()) {
            retentionInProgress.set(true);
            PreferenceHelper.setBoolean("retention_posting", true);
            retentionTask = new RetentionPostTask().setCallback(new RetentionPostTask.Callback() {

                @Override
                public void postFinish(boolean success) {
                    if (success) {
                        PreferenceHelper.setBoolean("retention_posting", false);
                        retentionInProgress.set(false);
                        retentionAttempts.set(0);
                        retentionTask = null;
                    } else {
                        retentionAttempts.getAndIncrement();
                        // Linear backoff with no cap: the first failure waits 5 minutes (1 ×
                        // 300000 ms), the second 10 minutes, and so on.
                        retentionTask.startDelay(retentionAttempts.get() * 5L * 60 * 1000);
                    }
                }
            });
            // Attempts is normally 0 here, because it is reset together with the in-progress flag,
            // so the first try waits 15 seconds.
            retentionTask.startDelay(15 * 1000 + retentionAttempts.get() * 5L * 60 * 1000);
        }
    }

    private static void postActivity() {
        if (!activeInProgress.get()) {
            activeInProgress.set(true);
            PreferenceHelper.setBoolean("active_posting", true);
            activeTask = new ActivePostTask().setCallback(new ActivePostTask.Callback() {

                @Override
                public void postFinish(boolean success) {
                    if (success) {
                        PreferenceHelper.setBoolean("active_posting", false);
                        activeInProgress.set(false);
                        activeAttempts.set(0);
                        activeTask = null;
                    } else {
                        activeAttempts.getAndIncrement();
                        activeTask.startDelay(activeAttempts.get() * 5L * 60 * 1000);
                    }
                }
            });

            activeTask.startDelay(15 * 1000 + activeAttempts.get() * 5L * 60 * 1000);
        }
    }

    public static void reportActivity() {
        // Defaults to 0 when no day has been stored; the post runs whenever the stored day differs
        // from DateHelper.getTodayDayInYear().
        int lastReportDay = PreferenceHelper.getInt("activity_day", 0);
        if (lastReportDay != DateHelper.getTodayDayInYear()) {
            postActivity();
        }
    }

    public static void reportRetention() {
        int lastReportDay = PreferenceHelper.getInt("retention_day", 0);
        if (lastReportDay != DateHelper.getTodayDayInYear()) {
            postRetention();
        }
    }
}
