/*
 * Starts a phone call for a number by trying three intents in turn. It moves to the next intent
 * only when startActivity throws.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altetec.dialer.callsplash.colorphone.log.Logger;

/**
 * Places a call from any context: a direct call first, then the dial screen, then the Google
 * dialer by name.
 */
public class CallHelper {

    public static void callback(Context context, String number) {
        // The number goes after "tel:" unchanged, so a null number gives the text "tel:null".
        Uri callUri = Uri.parse("tel:" + number);
        try {
            // ACTION_CALL needs the CALL_PHONE permission. Without it startActivity throws a
            // SecurityException, which sends control to the dial screen.
            Intent intent = new Intent(Intent.ACTION_CALL, callUri);
            // NEW_TASK lets a context that is not an activity, such as a service or the
            // application, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                try {
                    Intent intent = new Intent();
                    intent.setData(callUri);
                    intent.setClassName("com.google.android.dialer", "com.android.dialer.DialtactsActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                    // If all three intents fail, the error is only logged and the caller is not
                    // told.
                    Logger.error(e3);
                }
            }
        }
    }
}
