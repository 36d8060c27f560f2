/*
 * Reads install facts from PackageManager and app preferences. getChannel falls back in turn from
 * the "channel" preference to "from", then to the manifest metadata key "channel", and finally to
 * "empty". isNewUser combines isOldUser's one-day test on the stored first_install_time with a
 * comparison of the current versionCode against the stored FIRST_INSTALL_VERSION.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

public class InstallInfo {
	/**
	 * The return in finally yields 0 when the package lookup fails.
	 */
	public static long getFirstInstallTime() {
		long firstInstallTime = 0;
		Context context = ApplicationEx.getInstance();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			firstInstallTime = pi.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		} finally {
			return firstInstallTime;
		}
	}

	/**
	 * Returns -1 when the lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int appVersion = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			appVersion = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		} finally {
			return appVersion;
		}

	}

	public static String getSubChannel() {
		return PreferenceHelper.getString("sub_ch", "");
	}

	public static String getChannel() {
		return getChannel(ApplicationEx.getInstance());
	}

	public static String getChannel(Context appContext) {
		String channel = PreferenceHelper.getString("channel", null);
		if (TextUtils.isEmpty(channel)) {
			channel = PreferenceHelper.getString("from", null);
		}
		if (TextUtils.isEmpty(channel)) {
			try {
				PackageManager packageManager = appContext.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						appContext.getPackageName(),
						PackageManager.GET_META_DATA);
				// A missing metadata bundle or key throws inside this try; the catch leaves
				// channel empty, so the "empty" fallback applies.
				Object ch = appInfo.metaData.getString("channel");
				channel = ch.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(channel)) {
			channel = "empty";
		}
		return channel;
	}

	public static boolean isOldUser() {
		long old_user_interval = 1000 * 60 * 60 * 24;
		// With no stored time, the default is now, so the difference is about 0 and the user is
		// not old. A stored time 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000, so
		// the result is true.
		long first_install_time = PreferenceHelper.getLong(
				"first_install_time", System.currentTimeMillis());
		long current = System.currentTimeMillis();

		if (current - first_install_time > old_user_interval) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是新用户，version与第一次版本一样，并且安装时间不超过一天
	 */
	public static boolean isNewUser() {
		int appVersion = getVersionCode(ApplicationEx.getInstance());
		// A missing preference reads as -1, which matches only when getVersionCode also failed and
		// returned -1.
		int firstInstallVersion = PreferenceHelper.getInt(
				"FIRST_INSTALL_VERSION", -1);
		if (!isOldUser() && appVersion == firstInstallVersion) {
			return true;
		}
		return false;
	}
}
