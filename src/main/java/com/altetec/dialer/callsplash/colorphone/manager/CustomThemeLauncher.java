/*
 * Chooses the screen that opens for custom call themes. It opens the theme-select screen when a
 * current custom setting is saved or the custom theme folder holds a file, and the video capture
 * screen otherwise. startCustomThemePage sets the static hasCurrentSetting and cameraTempPath, and
 * launchThemeSelect reads them, so the latter only sees correct values when called from the
 * former. Each start records a usage time.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.activity.CallThemeSelectActivity;
import com.altetec.dialer.callsplash.colorphone.activity.VideoCaptureActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

public class CustomThemeLauncher {
	private static boolean hasCurrentSetting;
	private static String cameraTempPath;

	/**
	 * The type value travels to the select screen as "select_flash_type"; both call sites pass 10.
	 */
	private static void launchThemeSelect(Context context, int type) {
		Intent intent = new Intent(ApplicationEx.getInstance(), CallThemeSelectActivity.class);
		intent.putExtra("select_flash_type", type);
		if (hasCurrentSetting) {
			intent.putExtra("FROM_VIDEO_CAPTURE", false);
		} else {
			intent.putExtra("FROM_VIDEO_CAPTURE", true);

			// With no saved setting, the folder path found in startCustomThemePage is stored under
			// a preference key before the screen starts.
			PreferenceHelper.setString("CUSTOM_THEME_CAMERA_TEMP_PATH", cameraTempPath);
		}
		// A context that is not an Activity can only start a screen in a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startCustomThemePage(Context context) {

		String settingPath = PreferenceHelper.getString(
				"CUSTOM_THEME_CURRENT_SETTING_PATH", null);

		// getNearestCustomFolderPath returns "" when the folder is empty or cannot be listed,
		// which sends control to the capture branch below.
		cameraTempPath = ThemeFileManager.getInstance().getNearestCustomFolderPath();

		// A saved current setting takes priority over a folder file; only when both are empty does
		// the capture screen open.
		if (!TextUtils.isEmpty(settingPath)) {
			hasCurrentSetting = true;
			launchThemeSelect(context, 10);
		} else if (!TextUtils.isEmpty(cameraTempPath)) {
			hasCurrentSetting = false;
			launchThemeSelect(context, 10);
		} else {
			Intent intent = new Intent(context, VideoCaptureActivity.class);
			// NEW_TASK is added here because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// Runs after any of the three branches, so the time is marked whichever screen opened.
		UsageStats.markTime("USE_CUSTOM_THEME_TIME");
	}

}
