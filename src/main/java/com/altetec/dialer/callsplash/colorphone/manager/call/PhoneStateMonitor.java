/*
 * Follows the phone's call state to drive the caller overlay, flash-light events and call-end ad
 * loading, and to report how each call ended. A single monitor registers a broadcast receiver when
 * it is constructed. New-outgoing-call broadcasts record the dialed number and a start time, and
 * phone-state broadcasts re-attach a PhoneStateListener and close an open outgoing call on IDLE.
 * The listener detaches itself on IDLE and OFFHOOK and keeps its own previous-state history. From
 * that history it tells, at IDLE, whether an incoming call was answered or only rang. The static
 * callState and callActive fields publish the latest state to other code.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.CallController;
import com.altetec.dialer.callsplash.colorphone.manager.CallEndAdManager;
import com.altetec.dialer.callsplash.colorphone.manager.CallEndHelper;
import com.altetec.dialer.callsplash.colorphone.manager.flash.FlashLightController;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class PhoneStateMonitor {
    /**
     * Values for outgoingState only; they are separate from the TelephonyManager state constants.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RINGING = 1;
    private static final int STATE_OFFHOOK = 2;
    /**
     * True from RINGING or OFFHOOK until the listener next reports IDLE.
     */
    public static boolean callActive;
    public static int callState = TelephonyManager.CALL_STATE_IDLE;
    private static PhoneStateMonitor instance;
    private int outgoingState = STATE_IDLE;
    private long callStartTime; // In-call time
    private String phoneNumber = "";
    private TelephonyManager telephonyManager;
    private CallReceiver callReceiver;

    /**
     * Constructing the monitor is what starts listening, so getInstance must be called once for
     * any call handling to happen.
     */
    private PhoneStateMonitor() {
        // Register the call monitor
        registerCallReceiver();
    }

    private void startOutgoingCall() {
        outgoingState = STATE_OFFHOOK;
        callStartTime = System.currentTimeMillis();
    }

    private void endOutgoingCall() {
        CallEndHelper.onOutgoingCallEnd(phoneNumber, callStartTime);
    }

    private void endOutgoingCallIfActive() {
        // Guarded so that repeated IDLE broadcasts report the outgoing call only once; resetting
        // to idle afterwards is what makes the guard work.
        if (outgoingState == STATE_OFFHOOK) {
            endOutgoingCall();
            outgoingState = STATE_IDLE;
        }
    }

    public static PhoneStateMonitor getInstance() {
        synchronized (PhoneStateMonitor.class) {
            if (instance == null) {
                instance = new PhoneStateMonitor();
            }
        }
        return instance;
    }

    public static boolean isOffHook() {
        return callState == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public void registerCallReceiver() {
        callReceiver = new CallReceiver();
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneStateFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        ApplicationEx.getInstance().registerReceiver(callReceiver, phoneStateFilter);
    }

    public class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshed on every broadcast so the listener, which calls listen on this field,
            // always has a manager to detach from.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (StringUtils.equalsWithoutNull(intent.getAction(), Intent.ACTION_NEW_OUTGOING_CALL)) {
                outgoingState = STATE_OFFHOOK;
                // The number is stored before startOutgoingCall so that endOutgoingCall later
                // reports it with the matching start time.
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                startOutgoingCall();
            } else {
                // The listener sets LISTEN_NONE on itself at IDLE and OFFHOOK, so each phone-state
                // broadcast registers it again to receive the next state.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                if (StringUtils.equalsWithoutNull(intent.getAction(),
                        TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        && StringUtils.equalsWithoutNull(intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                        TelephonyManager.EXTRA_STATE_IDLE)) {
                    endOutgoingCallIfActive();
                }
            }
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Set on the first RINGING and cleared on IDLE or OFFHOOK, so repeated RINGING callbacks
        // for the same call do not show the overlay or load the ad again.
        private AtomicBoolean callStarted = new AtomicBoolean(false);

        private int previousState;
        // Remembers the state before the call entered OFFHOOK: RINGING means an answered incoming
        // call, while IDLE means a call that went straight off-hook.
        private int offHookPreviousState = TelephonyManager.CALL_STATE_IDLE;
        // Kept so that an IDLE callback that arrives with an empty number can still be matched to
        // the call that rang.
        private String lastNumber;
        private long ringStartTime;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            callState = state;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callStarted.set(false);
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CallController.getInstance().hideFloatView();
                        }
                    });
                    // The screen event is posted 1 second after the state change rather than at
                    // once.
                    TaskScheduler.schedule(1000, new Runnable() {

                        @Override
                        public void run() {
                            EventBus.getDefault().post(new FlashLightController.ScreenEvent());
                        }
                    });

                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    callActive = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // Updated before the callStarted check, so even repeated RINGING callbacks
                    // refresh the fallback number.
                    lastNumber = incomingNumber;
                    if (callStarted.get()) {
                        // already start
                        return;
                    }
                    callStarted.set(true);


                    if (CallController.getInstance().isCallFlashEnable()) {
                        final String number = incomingNumber;
                        TaskScheduler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CallController.getInstance().showFloatView(number);
                            }
                        });
                    }
                    // The blink event follows the ring by 2 seconds and is posted whether or not
                    // the overlay is enabled.
                    TaskScheduler.schedule(2000, new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new FlashLightController.BlinkEvent());
                        }
                    });

                    ringStartTime = System.currentTimeMillis();
                    callActive = true;
                    AnswerManager.getInstance().resetAnswerState();
                    // prepare call end ad when call ring
                    if (CallEndAdManager.getInstance().needShow()) {
                        CallEndAdManager.getInstance().loadAd();
                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Only the transition into OFFHOOK is recorded, so a repeated OFFHOOK callback
                    // cannot overwrite RINGING with OFFHOOK.
                    if (previousState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        offHookPreviousState = previousState;
                    }
                    callStarted.set(false);

                    if (CallController.getInstance().isCallFlashEnable()) {
                        TaskScheduler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CallController.getInstance().hideFloatView();
                            }
                        });
                    }
                    TaskScheduler.schedule(1000, new Runnable() {

                        @Override
                        public void run() {
                            EventBus.getDefault().post(new FlashLightController.ScreenEvent());
                        }
                    });

                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    // Overwrites the ring time with the off-hook time, so an answered call is
                    // reported with the moment it was picked up.
                    ringStartTime = System.currentTimeMillis();
                    callActive = true;
                    break;

                default:
                    break;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (TextUtils.isEmpty(incomingNumber)) {
                    incomingNumber = lastNumber;
                }
                // Example: RINGING, then OFFHOOK, then IDLE leaves offHookPreviousState at RINGING
                // and previousState at OFFHOOK, so the call counts as answered; RINGING then IDLE
                // falls to the branch below.
                if (previousState == TelephonyManager.CALL_STATE_OFFHOOK
                        && offHookPreviousState == TelephonyManager.CALL_STATE_RINGING) {
                    // Incoming call answered
                    CallEndHelper.onIncomingCallAnswered(incomingNumber, ringStartTime);
                } else if (previousState == TelephonyManager.CALL_STATE_RINGING) {
                    final String number = incomingNumber;
                    // The rejected-or-missed decision is deferred by 500 ms and read from the call
                    // log type; if that type is neither REJECTED nor MISSED, nothing is reported.
                    TaskScheduler.schedule(500, new Runnable() {
                        @Override
                        public void run() {
                            if (CallLogManager.getCallLogType(number) == CallLog.Calls.REJECTED_TYPE) {
                                CallEndHelper.onIncomingCallRejected(number, ringStartTime);
                            } else if (CallLogManager.getCallLogType(number) == CallLog.Calls.MISSED_TYPE) {
                                CallEndHelper.onIncomingCallMissed(number, ringStartTime);
                            }
                        }
                    });
                }
            }
            // Updated last so the IDLE branch above still sees the state that came before this
            // one.
            previousState = state;
        }
    };
}
