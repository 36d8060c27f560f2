package com.altetec.dialer.callsplash.colorphone;

import android.os.Handler;
import android.os.Looper;

import com.altetec.dialer.callsplash.colorphone.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One scheduler for the whole app: tasks on the UI thread go through a main-looper Handler,
 * background tasks through a thread pool, so several long-running tasks (a torch blink loop and
 * the request that stops it) run at the same time. A task is removed by the same Runnable it was
 * scheduled with.
 */
public class TaskScheduler {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static final ScheduledThreadPoolExecutor executor;

    /** Pending or running background work, per Runnable, for removeScheduledTask. */
    private static final Map<Runnable, List<Future<?>>> futures = new HashMap<>();

    static {
        // This pool never grows past its 16 core threads, so at most 16 tasks run at once and the
        // rest wait.
        executor = new ScheduledThreadPoolExecutor(16, new ThreadFactory() {
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "TaskScheduler-" + (++count));
                // Daemon threads do not keep the process from exiting.
                t.setDaemon(true);
                return t;
            }
        });
        // Together with the core timeout, an idle pool drops every thread after 30 s.
        executor.setKeepAliveTime(30, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        // A cancelled task leaves the queue at once instead of staying there until its delay runs
        // out.
        executor.setRemoveOnCancelPolicy(true);
    }

    public static void run(Runnable task) {
        submit(task, 0, 0);
    }

    public static void schedule(long delayMs, Runnable task) {
        submit(task, delayMs, 0);
    }

    /**
     * Runs every periodMs counted from the start of each run, not from its end.
     */
    public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long initialDelayMs, long periodMs, Runnable task) {
        submit(task, initialDelayMs, periodMs);
    }

    /**
     * Cancels the pending runs of the task; a run already going is left to finish.
     */
    public static void removeScheduledTask(Runnable task) {
        List<Future<?>> list;
        synchronized (futures) {
            list = futures.remove(task);
        }
        if (list != null) {
            for (Future<?> f : list) {
                // false means no interrupt, so a run already in progress completes.
                f.cancel(false);
            }
        }
    }

    public static void runOnUiThread(Runnable task) {
        uiHandler.post(task);
    }

    public static void scheduleTaskOnUiThread(long delayMs, Runnable task) {
        uiHandler.postDelayed(task, delayMs);
    }

    public static void removeScheduledTaskOnUiThread(Runnable task) {
        // Only affects posts to the main looper; background tasks need removeScheduledTask.
        uiHandler.removeCallbacks(task);
    }

    private static void submit(final Runnable task, long delayMs, final long periodMs) {
        // The wrapper needs its own Future, which exists only after scheduling returns. Both the
        // assignment and forget hold the futures lock, so forget always sees self[0], even when a
        // zero-delay task finishes first.
        final Future<?>[] self = new Future<?>[1];
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                // Catching keeps a periodic task alive, since an exception would stop its later
                // runs. Errors still propagate.
                try {
                    task.run();
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // One-shot entries drop out after their run. Periodic entries stay until
                    // removeScheduledTask.
                    if (periodMs <= 0) {
                        forget(task, self);
                    }
                }
            }
        };
        synchronized (futures) {
            if (periodMs > 0) {
                self[0] = executor.scheduleAtFixedRate(wrapper, delayMs, periodMs, TimeUnit.MILLISECONDS);
            } else {
                self[0] = executor.schedule(wrapper, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
            }
            // A Runnable scheduled several times gets one Future per call, and removeScheduledTask
            // cancels them all.
            List<Future<?>> list = futures.get(task);
            if (list == null) {
                list = new ArrayList<>();
                futures.put(task, list);
            }
            list.add(self[0]);
        }
    }

    private static void forget(Runnable task, Future<?>[] self) {
        synchronized (futures) {
            List<Future<?>> list = futures.get(task);
            if (list != null) {
                list.remove(self[0]);
                if (list.isEmpty()) {
                    futures.remove(task);
                }
            }
        }
    }
}
