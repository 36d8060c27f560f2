/*
 * Queries and launches other installed packages through PackageManager. Failed lookups become an
 * empty version string or false rather than exceptions. launchApp starts the package's launcher
 * intent, or does nothing when the package has none.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

public class PackageHelper {


	/**
	 * Returns "" if the lookup throws; otherwise versionName as reported, which may be null.
	 */
	public static String getAppVersion(Context context, String appPackageName) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(appPackageName, 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Logger.error(e);
		}
		return versionName;
	}

	/**
	 * Any lookup exception, including an unknown package, maps to false.
	 */
	public static boolean isAppInstalled(String appPackageName) {
		try {
			PackageInfo info = ApplicationEx.getInstance().getPackageManager()
					.getPackageInfo(appPackageName, 0);

			if (info != null) {
				return true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

    public static void launchApp(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            // NEW_TASK lets callers pass any Context, not only an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
