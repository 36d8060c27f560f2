// Part of the stand-in for Google Mobile Ads (com.google.android.gms.ads, not served on Maven Central):
// no ad ever fills, so every load ends in its listener's onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdFailure {

    /** The error code the real SDK reports when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdFailure() {
    }

    static void post(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
