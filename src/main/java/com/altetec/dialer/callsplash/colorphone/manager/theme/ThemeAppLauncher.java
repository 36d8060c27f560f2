package com.altetec.dialer.callsplash.colorphone.manager.theme;

import android.content.Context;

import com.altetec.dialer.callsplash.colorphone.util.DeviceUtils;
import com.altetec.dialer.callsplash.colorphone.util.PackageHelper;

public class ThemeAppLauncher {

    public static void startThemeApp(Context context, int theme) {
        startThemeApp(context, themePackageForType(theme));
    }

    public static void startThemeApp(Context context, String packageName) {
        if (PackageHelper.isAppInstalled(packageName)) {
            PackageHelper.launchApp(context, packageName);
        } else {
            DeviceUtils.gotoMarket(marketUrl(packageName));
        }
    }

    public static String marketUrl(String packageName) {
        return "market://details?id=" + packageName + "&referrer=channel%3Dcaller_screen%26sub_ch%3D{sub_ch}";

    }

    /**
     * Only id 5001 is mapped; any other id yields an empty package name.
     */
    public static String themePackageForType(int theme) {
        switch (theme) {
            case 5001:
                return "com.call_theme.skull.grim_reaper";
        }

        return "";
    }
}
