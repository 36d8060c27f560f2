/*
 * Turns call outcomes into launches of the call-end screen, each tagged with a status code: 1
 * answered, 2 rejected, 3 missed, 4 outgoing ended. Every entry point ignores an empty number, and
 * the screen opens only when the call detail preference is on (it defaults to off). Missed calls
 * also post a notification and an analytics event whatever that preference is, and show the screen
 * only when the device is unlocked. Rejected and missed calls launch through the UI thread, and
 * outgoing calls wait three seconds first.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.activity.CallEndActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogHelper;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactManager;
import com.altetec.dialer.callsplash.colorphone.util.DeviceUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;

public class CallEndHelper {

    private static void launchCallEndActivity(int resultId, String phoneNum, long callTime, boolean isFailed) {
        Intent intent = new Intent(ApplicationEx.getInstance(), CallEndActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("call_status", resultId);
        intent.putExtra("call_time", callTime);
        intent.putExtra("key_number", phoneNum);
        intent.putExtra("screen_answer_fail", isFailed);
        // The contact lookup runs at launch time, so the extra reflects the contact list when the
        // screen opens.
        if (ContactManager.getInstance().isContact(phoneNum)) {
            intent.putExtra("key_call_is_contact", true);
        } else {
            intent.putExtra("key_call_is_contact", false);
        }
        ApplicationEx.getInstance().startActivity(intent);
    }

    private static boolean isCallDetailSettingEnabled() {
        return PreferenceHelper.getBoolean("CALL_DETAIL_SETTING", false);
    }

    /**
     * Launches on the caller's thread, unlike the other entry points, which post to the UI thread.
     */
    public static void onIncomingCallAnswered(String phoneNum, long time) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        if (!isCallDetailSettingEnabled()) {
            return;
        }
        startCallEndActivity(1, phoneNum, time);
    }

    public static void onIncomingCallMissed(final String phoneNum, final long time) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        //提示未接电话
        NotificationScheduler.getInstance().notifyMissedCall(phoneNum);
        Analytics.logEvent("CALL - missed");
       TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lock and preference checks run inside the posted task, so they reflect the
                // state when it executes.
                if (!DeviceUtils.isScreenLocked() && isCallDetailSettingEnabled()) {
                    startCallEndActivity(3, phoneNum, time);
                }
            }
        });
    }

    public static void onIncomingCallRejected(final String phoneNum, final long time) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCallDetailSettingEnabled()) {
                    startCallEndActivity(2, phoneNum, time);
                }
            }
        });
    }

    public static void onOutgoingCallEnd(final String phoneNum, final long startTime) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // The call log is read only after the 3000 ms delay.
        TaskScheduler.scheduleTaskOnUiThread(3000, new Runnable() {
            @Override
            public void run() {
                CallLogHelper callLogHelper = CallLogHelper.getInstance();
                long callTime = callLogHelper.getOutGoingCallDuration(phoneNum);
                // A negative duration from the call log falls back to the wall-clock time since
                // startTime.
                if (callTime < 0) {
                    callTime = System.currentTimeMillis() - startTime;
                }
                if (callTime > 0) {
                }
                if (isCallDetailSettingEnabled()) {
                    // The screen receives startTime as call_time, not the computed duration.
                    startCallEndActivity(4, phoneNum, startTime);
                }
            }
        });
    }

    /**
     * Public entry point that always sends screen_answer_fail as false.
     */
    public static void startCallEndActivity(int resultId, String phoneNum, long callTime) {
        launchCallEndActivity(resultId, phoneNum, callTime, false);
    }

}
