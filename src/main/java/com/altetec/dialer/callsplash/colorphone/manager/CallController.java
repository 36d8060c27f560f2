package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.call.PhoneStateMonitor;
import com.altetec.dialer.callsplash.colorphone.notification.NotificationAnswerManager;

import java.lang.reflect.Method;

public class CallController{

	private static CallController instance;
	private TelephonyManager telephonyManager;

	private CallController() {
		initTelephonyManager();
	}

	private void initTelephonyManager() {
		telephonyManager = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static CallController getInstance() {
		synchronized (CallController.class) {
			if (null == instance) {
				instance = new CallController();
			}
		}
		return instance;
	}

	/**
	 * Answers by sending a headset-hook MEDIA_BUTTON ordered broadcast; on API levels below 15
	 * with no wired headset it is restricted to holders of CALL_PRIVILEGED.
	 */
	public void answerByEarPhone(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		String permission = null;
		if (!audioManager.isWiredHeadsetOn())
			permission = 15 <= Build.VERSION.SDK_INT ? null
					: "android.permission.CALL_PRIVILEGED";
		// Broadcast a headset hook press to pick up the ringing call
		Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON");
		localIntent1.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0,
				79));
		ApplicationEx.getInstance().sendOrderedBroadcast(localIntent1,
				permission);
	}
	
	/**
	 * Tries the notification-listener path first, then the reflective answerRingingCall; any
	 * failure, including a null manager, falls through to answerNow.
	 */
	public void answerCall() {
        try {
           
            if (NotificationAnswerManager.canAnswerByNotification()) {
                NotificationAnswerManager.answerByNLService();
            } else {
            	 if (null != telephonyManager) {
                	Method localMethod = telephonyManager.getClass().getMethod("answerRingingCall",new Class[0]);
                	localMethod.invoke(this.telephonyManager, new Object[0]);
                }else{
                	throw new NullPointerException("tm == null");
                }
            }
        }catch (Throwable  localThrowable1){
        	answerNow();
        }
    }


	/**
	 * On API 19+ sends a headset-hook down/up pair through AudioManager, on older levels runs the
	 * input shell command; if either throws, the broadcast method is tried last.
	 */
	public void answerNow() {
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				AudioManager service = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
				KeyEvent localKeyEvent1 = new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				KeyEvent localKeyEvent2 = new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				service.dispatchMediaKeyEvent(localKeyEvent1);
				service.dispatchMediaKeyEvent(localKeyEvent2);
			} else {
				String command = "input keyevent "
						+ Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
				Runtime.getRuntime().exec(command);
			}
		} catch (Throwable t) {
			answerByEarPhone(ApplicationEx.getInstance());
		}

	}

	/**
	 * Ends the call reflectively; every failure, including a missing manager, is swallowed, so
	 * callers get no sign that the call stayed up.
	 */
	public void endCall() {
		try{
			if (null != telephonyManager) {
				Method localMethod = telephonyManager.getClass().getMethod("endCall");
				localMethod.invoke(this.telephonyManager, new Object[0]);
			}else{
				throw new NullPointerException("tm == null");
			}
		}catch (Exception localException1){
		}
	}

	public void registerCallReceiver() {
		PhoneStateMonitor.getInstance().registerCallReceiver();
	}

	public boolean isCallFlashEnable() {
		return CallFlashSettings.isCallFlashOn();
	}

	public boolean isCallLedFlashEnable() {
		return PreferenceHelper.getBoolean("call_led_on",false);
	}

	public void hideFloatView() {
		CallFlashWindow.getInstance().hideFloatView();
	}

	public void showFloatView(String phoneNumber) {
		CallFlashWindow.getInstance().showFloatView(phoneNumber);
	}

}
