/*
 * Builds an explicit intent for an activity class and adds FLAG_ACTIVITY_NEW_TASK when the context
 * is not an Activity, since a non-activity context can start an activity only in a new task.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentHelper {
	public static Intent createActivityStartIntent(Context context, Class activity) {
		Intent intent = new Intent(context, activity);
		if (!Activity.class.isAssignableFrom(context.getClass()))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
