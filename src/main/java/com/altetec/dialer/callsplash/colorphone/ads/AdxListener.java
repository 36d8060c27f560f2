/*
 * Receives results for AdX requests, started only when adxType is 2, and writes them back into
 * AdManager. It works like AdmobListener, but it resets adxRetryTime, which canLoad's adx check
 * compares with admobInterval, and reports clicks as adx.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import com.google.android.gms.ads.AdListener;

class AdxListener

        extends AdListener {
    final AdManager adManager;

    AdxListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (adManager.closed) {
            return;
        }

        adManager.requesting = false;
        // Backdating by admobInterval matches canLoad's adx check, so a retry is allowed at once;
        // with 30000 ms the stored time becomes now - 30000.
        adManager.adxRetryTime = System.currentTimeMillis() - adManager.admobInterval;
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
        // The throttle is opened before refreshAD(true) restarts the list; the click is reported
        // afterwards.
        adManager.adxRetryTime = System.currentTimeMillis() - adManager.admobInterval;
        if (adManager.refreshOnClick) {
            adManager.refreshAD(true);
        }
        adManager.adHost.onAdClicked(AdManager.T_ADX);
    }
}
