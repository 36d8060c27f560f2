/*
 * Creates, lists and cancels fake-call alarms. createTask takes a request code from a persisted
 * counter and registers a one-shot broadcast alarm carrying the caller details. It then stores the
 * task with its trigger time as the task id and the request code alongside. removeTask later reads
 * that request code back to rebuild a matching PendingIntent and cancel it before deleting the
 * row, while loadTasks filters out and deletes tasks whose time has passed.
 */
package com.altetec.dialer.callsplash.colorphone.manager.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.entity.FakeCallTask;
import com.altetec.dialer.callsplash.colorphone.manager.DatabaseManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FakeCallScheduler {
    private static FakeCallScheduler instance;

    public static FakeCallScheduler getInstance() {
        synchronized (FakeCallScheduler.class) {
            if (instance == null) instance = new FakeCallScheduler();
            return instance;
        }
    }

    private FakeCallScheduler() {

    }

    public void createTask(int photoId, String photoUriStr, String name, String number, long triggerInMillis) {
        // Taken before scheduling so the same code goes into both the PendingIntent and the stored
        // row; distinct codes keep separate alarms from updating one another's PendingIntent.
        int requestCode = nextRequestCode();
        // The alarm carries the drawable resource id looked up from the preset index, which is -1
        // for an unknown index, while the database keeps the raw index.
        scheduleAlarm(FakeCallCatalog.getInstance().getSuggestPhotoResId(photoId),
                photoUriStr, name, number, triggerInMillis, requestCode);
        FakeCallTaskDao.getInstance().save(photoId, photoUriStr, name, number, triggerInMillis, requestCode);
        Analytics.logEventWithSession("FAKE_CALL - create");
    }

    /** Tasks whose trigger time has passed are left out and removed from the database. */
    public List<FakeCallTask> loadTasks() {
        List<FakeCallTask> tasks = new ArrayList<>();
        final List<FakeCallTask> expireTasks = new ArrayList<>();
        long now = System.currentTimeMillis();
        tasks.addAll(FakeCallTaskDao.getInstance().getAllByCreateTime());
        for (FakeCallTask task: tasks) {
            // taskId holds the trigger time, and a task counts as expired when it is more than one
            // second past. For example, with now at 10000, a taskId of 8999 gives -1001 and is
            // dropped, while 9000 gives -1000 and stays.
            if (task.taskId - now < -1000) {
                expireTasks.add(task);
            }
        }
        tasks.removeAll(expireTasks);

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // expireTasks is filled before this runnable is handed to TaskScheduler, so the
                // deletion works on the complete list.
                if (expireTasks.size() == 0) return;

                DatabaseManager.getInstance().liteOrm().delete(expireTasks);
            }
        });

        return tasks;
    }

    public void removeTask(long taskId) {
        int requestCode = FakeCallTaskDao.getInstance().getRequestCode(taskId);
        // -1 means no row was found for this id, so there is no request code to cancel.
        if (requestCode == -1) return;

        cancelAlarm(requestCode);
        FakeCallTaskDao.getInstance().remove(taskId);
    }

    private int nextRequestCode() {
        return PreferenceHelper.getAndIncrease("FAKE_CALL_REQUEST_CODE");
    }

    private void cancelAlarm(int requestCode) {
        // Action and request code must equal those used in scheduleAlarm, because PendingIntent
        // matching ignores extras; otherwise cancel would target no alarm.
        Intent intent = new Intent("com.altetec.dialer.callsplash.colorphone.fake_call.alarm");
        PendingIntent sender = PendingIntent.getBroadcast(ApplicationEx.getInstance(),
                requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ApplicationEx.getInstance().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    //schedule wake up
    private void scheduleAlarm(int photoId, String photoUriStr, String name, String number, long triggerInMillis, int requestCode) {
        Intent intent = new Intent("com.altetec.dialer.callsplash.colorphone.fake_call.alarm");
        intent.putExtra("KEY_CALL_PHOTO_ID", photoId);
        intent.putExtra("KEY_CALL_PHOTO_URI_STR", photoUriStr);
        intent.putExtra("KEY_CALL_NAME", name);
        intent.putExtra("KEY_CALL_NUMBER", number);
        intent.putExtra("KEY_CALL_TRIGGER_TIME", triggerInMillis);
        PendingIntent sender = PendingIntent.getBroadcast(ApplicationEx.getInstance(),
                requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) ApplicationEx.getInstance().getSystemService(Context.ALARM_SERVICE);

        //exact alarm above kitkat
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerInMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerInMillis, sender);
        }

    }

}
