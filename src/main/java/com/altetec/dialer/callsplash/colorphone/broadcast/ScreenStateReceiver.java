package com.altetec.dialer.callsplash.colorphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altetec.dialer.callsplash.colorphone.event.ScreenOffEvent;
import com.altetec.dialer.callsplash.colorphone.event.ScreenOnEvent;
import com.altetec.dialer.callsplash.colorphone.event.UserPresentEvent;

import de.greenrobot.event.EventBus;

/**
 * Posts screen state changes on the event bus.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Each screen broadcast is mapped to a fixed event type: screen on to ScreenOnEvent, screen
		// off to ScreenOffEvent, user present to UserPresentEvent.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			EventBus.getDefault().post(new ScreenOnEvent());
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			EventBus.getDefault().post(new ScreenOffEvent());
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			EventBus.getDefault().post(new UserPresentEvent());
		}
	}
}
