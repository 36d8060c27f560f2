/*
 * Listens for incoming SMS broadcasts while the app runs. When the flash preference is on, it
 * schedules a UI task that bumps the unread count and shows MessageReadActivity on a locked screen
 * or the FloatMessageView overlay otherwise. registerMessageReceiver creates the receiver and
 * registers it with the application context, and onAppClose unregisters that same receiver, so
 * registration must come first. lastSender is the state shared between the broadcast and the
 * delayed task.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.altetec.dialer.callsplash.colorphone.activity.MessageReadActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.util.DeviceUtils;

public class SmsReceiverManager implements ApplicationEx.AppCloseListener {

    /**
     * Receiver from the latest registerMessageReceiver call; a second call replaces the field, and
     * onAppClose unregisters only the newest one.
     */
    private SmsReceiver receiver;

    /**
     * Originating address of the last PDU in the most recent broadcast; the delayed task reads it
     * when it runs, not when it is scheduled.
     */
    private String lastSender;

    private static SmsReceiverManager instance;

    public static SmsReceiverManager getInstance() {
        synchronized (SmsReceiverManager.class) {
            if (instance == null) {
                instance = new SmsReceiverManager();
            }
        }
        return instance;
    }

    @Override
    public void onAppClose() {
        ApplicationEx.getInstance().unregisterReceiver(receiver);
    }

    public void registerMessageReceiver() {
        this.receiver = new SmsReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intentFilter.addAction(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        ApplicationEx.getInstance().registerReceiver(this.receiver, intentFilter);
    }

    private class SmsReceiver extends BroadcastReceiver {
        private final String pduKey = "pdus";

        private SmsReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            final Bundle intentBundle = intent.getExtras();
            if (intentBundle != null) {
                final Object[] pdus = (Object[]) intentBundle.get(pduKey);
                if (pdus != null && pdus.length > 0) {
                    final SmsMessage[] smsMessages = new SmsMessage[pdus.length];
                    // Each PDU is parsed into its own SmsMessage; a multipart message arrives as
                    // several PDUs.
                    for (int i = 0; i < pdus.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        smsMessages[i] = SmsMessage.createFromPdu(pdu);
                    }
                    final StringBuffer stringBuffer = new StringBuffer();
                    for (SmsMessage message : smsMessages) {
                        // After the loop, lastSender holds the address of the last PDU.
                        lastSender = message.getOriginatingAddress();
                        stringBuffer.append(message.getMessageBody()).toString();
                    }

                    boolean enabled = PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false);
                    if (enabled) {
                        // The task runs 1500 ms later on the UI thread.
                        long delay = 1500;
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                // The count is raised before either UI path, so both show a total
                                // that includes this message.
                                PreferenceHelper.increaseAndGet("MESSAGE_NO_READ_NUM");
                                // A locked screen opens the reader full screen with NEED_ANIM;
                                // otherwise the overlay is shown or its badge refreshed.
                                if (DeviceUtils.isScreenLocked()) {
                                    Intent intent = new Intent(context, MessageReadActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("NEED_ANIM", true);
                                    intent.putExtra("RECEIVE_NUMBER", lastSender);
                                    context.startActivity(intent);
                                } else {
                                    FloatMessageView.getInstance().showFloatView(lastSender);
                                }
                            }
                        };
                        TaskScheduler.scheduleTaskOnUiThread(delay, task);
                    }
                }
            }
        }
    }
}
