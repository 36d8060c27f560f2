/*
 * Handles the scheduled fake-call alarm. It reads the caller details from the intent extras and
 * shows FakeCallAnswerActivity, unless a real call is active or the trigger time is no longer
 * registered. It then removes the task keyed by that trigger time, posts FakeCallTasksChangedEvent
 * and logs the fire. The trigger time is the key shared by FakeCallTaskDao and FakeCallScheduler.
 */
package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altetec.dialer.callsplash.colorphone.activity.FakeCallAnswerActivity;
import com.altetec.dialer.callsplash.colorphone.event.fakecall.FakeCallTasksChangedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallTaskDao;
import com.altetec.dialer.callsplash.colorphone.manager.call.PhoneStateMonitor;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import de.greenrobot.event.EventBus;

public class FakeCallAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!StringUtils.equalsWithoutNull(intent.getAction(), "com.altetec.dialer.callsplash.colorphone.fake_call.alarm")) {
            return;
        }

        String name = intent.getStringExtra("KEY_CALL_NAME");
        String number = intent.getStringExtra("KEY_CALL_NUMBER");
        // A missing photo id defaults to 0, and a missing trigger time to 0.
        int photoId = intent.getIntExtra("KEY_CALL_PHOTO_ID", 0);
        String photoUrl = intent.getStringExtra("KEY_CALL_PHOTO_URI_STR");
        long fireTriggerTime = intent.getLongExtra("KEY_CALL_TRIGGER_TIME", 0);

        // in calling status the fake call UI is not shown, the task is still removed;
        if (PhoneStateMonitor.callActive == false) {
            // 如果不合法，不show 它；
            if (FakeCallTaskDao.getInstance().getRequestCode(fireTriggerTime) == -1) {
                // A request code of -1 means the DAO does not know this trigger time; returning
                // here also skips the removal, the event and the log below.
                return;
            }

            Intent answerCallIntent = new Intent(context, FakeCallAnswerActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver context rather
            // than an activity.
            answerCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answerCallIntent.putExtra("fake_call_show_name", name);
            answerCallIntent.putExtra("fake_call_show_number", number);
            answerCallIntent.putExtra("fake_call_show_photo_id", photoId);
            answerCallIntent.putExtra("fake_call_show_photo_url", photoUrl);
            context.startActivity(answerCallIntent);
        }

        // Runs even while a real call is active, so a fake call that fires mid-call is dropped,
        // not postponed.
        FakeCallScheduler.getInstance().removeTask(fireTriggerTime);

        EventBus.getDefault().post(new FakeCallTasksChangedEvent());

        Analytics.logEventWithSession("FAKE_CALL - fire");
    }

}
