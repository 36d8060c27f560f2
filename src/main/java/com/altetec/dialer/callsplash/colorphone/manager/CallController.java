/*
 * Answers and ends phone calls, and passes call-flash settings and float-view calls on to other
 * managers. answerCall tries its routes in order: first the notification-listener route or a
 * reflective answerRingingCall, then the headset-hook key events in answerNow, then the
 * media-button broadcast in answerByEarPhone. Each later step runs only when the step before it
 * throws. The TelephonyManager is fetched once, in the private constructor, and answerCall and
 * endCall share it through the lazily built singleton.
 */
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

	/**
	 * Creation and the null check run under the class lock, so concurrent first callers get a
	 * single instance; every call takes the lock.
	 */
	public static CallController getInstance() {
		synchronized (CallController.class) {
			if (null == instance) {
				instance = new CallController();
			}
		}
		return instance;
	}

	public void answerByEarPhone(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		String permission = null;
		// The receiver permission is CALL_PRIVILEGED only when no wired headset is plugged in and
		// the SDK is below ICE_CREAM_SANDWICH_MR1; otherwise it stays null and any receiver may
		// get the broadcast.
		if (!audioManager.isWiredHeadsetOn())
			permission = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <= Build.VERSION.SDK_INT ? null
					: "android.permission.CALL_PRIVILEGED";
		// Broadcast a headset hook press to pick up the ringing call
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_HEADSETHOOK));
		ApplicationEx.getInstance().sendOrderedBroadcast(mediaButtonIntent,
				permission);
	}
	
	public void answerCall() {
        try {
           
            if (NotificationAnswerManager.canAnswerByNotification()) {
                NotificationAnswerManager.answerByNLService();
            } else {
            	 if (null != telephonyManager) {
                	// A missing method, a refused invoke or the null-manager exception below all
                	// land in the catch and move on to answerNow.
                	Method answerMethod = telephonyManager.getClass().getMethod("answerRingingCall");
                	answerMethod.invoke(this.telephonyManager);
                }else{
                	throw new NullPointerException("tm == null");
                }
            }
        }catch (Throwable t){
        	answerNow();
        }
    }


	public void answerNow() {
		try {
			// From KITKAT on, a down event and then an up event go through AudioManager, so the
			// pair reads as one press; older SDKs run the input shell command with the same key
			// code instead. Any throw falls back to answerByEarPhone, the last step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
				KeyEvent keyDown = new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				KeyEvent keyUp = new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				audioManager.dispatchMediaKeyEvent(keyDown);
				audioManager.dispatchMediaKeyEvent(keyUp);
			} else {
				String command = "input keyevent "
						+ Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
				Runtime.getRuntime().exec(command);
			}
		} catch (Throwable t) {
			answerByEarPhone(ApplicationEx.getInstance());
		}

	}

	public void endCall() {
		try{
			if (null != telephonyManager) {
				// Uses the same reflective lookup as answerCall, but any Exception is dropped
				// here, so callers get no sign of whether the call ended.
				Method endCallMethod = telephonyManager.getClass().getMethod("endCall");
				endCallMethod.invoke(this.telephonyManager);
			}else{
				throw new NullPointerException("tm == null");
			}
		}catch (Exception e){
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
