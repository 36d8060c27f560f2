package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altetec.dialer.callsplash.colorphone.event.RotateAction;
import com.altetec.dialer.callsplash.colorphone.event.ShakeAction;
import com.altetec.dialer.callsplash.colorphone.event.SwipeAction;

import de.greenrobot.event.EventBus;

/**
 * Posts screen state changes on the event bus.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Each screen broadcast is mapped to a fixed event type: screen on to ShakeAction, screen
		// off to RotateAction, user present to SwipeAction. Subscribers depend on this mapping and
		// not on the event class names.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			EventBus.getDefault().post(new ShakeAction());
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			EventBus.getDefault().post(new RotateAction());
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			EventBus.getDefault().post(new SwipeAction());
		}
	}
}
