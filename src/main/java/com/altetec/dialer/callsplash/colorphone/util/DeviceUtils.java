package com.altetec.dialer.callsplash.colorphone.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

public class DeviceUtils {

    /**
     * The cipher of an encrypted config payload is not known here, so the text is returned as
     * given; a server that sends "encrypt":0 never comes through this path.
     */
    public static String decrypt(String data) {
        return data;
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) ApplicationEx.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // When there is no keyguard service, the screen counts as unlocked.
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    /**
     * Opens the store page; errors (no store app) are only logged.
     */
    public static void gotoMarket(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the start comes from the application context, which has no activity
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEx.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void sendMail(String address) {
        try {
            // The address is added to the mailto: URI without encoding.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEx.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
