/*
 * Receives results for AdMob requests started with admobType 1 and writes them back into the
 * owning AdManager. A failure backdates the AdMob throttle, reports the error and moves the
 * rotation on, while a click backdates it and may restart the list from the top.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Unlike AdmobShowingListener, a successful load here only clears requesting and shows nothing.
 */
class AdmobListener

        extends AdListener {
    final AdManager adManager;

    AdmobListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (adManager.closed) {
            return;
        }

        adManager.requesting = false;
        // Example: admobInterval 30000 gives admobLastTime = now - 30000, so canLoad sees exactly
        // 30000 >= 30000 and the next refreshAD is not throttled.
        adManager.admobLastTime = System.currentTimeMillis() - adManager.admobInterval;
        // allFail is true when the failed entry was the last one in the priority list.
        adManager.adHost.onAdError(adManager.adIndex >= adManager.adPriorityList.size() - 1);
        adManager.fallbackAdType = AdManager.T_EMPTY;
        adManager.refreshAD(false);
    }

    @Override
    public void onAdLoaded() {
        if (adManager.closed) {
            return;
        }

        adManager.requesting = false;
    }

    @Override
    public void onAdOpened() {
        if (adManager.closed) {
            return;
        }
        // The throttle is opened before refreshAD(true) so the restarted list can load at once;
        // the host hears of the click only after that refresh.
        adManager.admobLastTime = System.currentTimeMillis() - adManager.admobInterval;
        if (adManager.refreshOnClick) {
            adManager.refreshAD(true);
        }
        adManager.adHost.onAdClicked(AdManager.T_ADMOB);
    }
}
