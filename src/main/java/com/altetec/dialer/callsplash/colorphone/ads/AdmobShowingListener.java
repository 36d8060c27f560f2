/*
 * Handles AdMob requests started with admobType 2 and is the path that shows a loaded ad. On
 * success it records load times, hides the Facebook view, shows the AdMob container and reports
 * both load and show to the host. Failure and click handling match AdmobListener, but the host is
 * told of an error or click before the manager's state is reset.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdmobShowingListener

        extends AdListener {
    final AdManager adManager;

    AdmobShowingListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (adManager.closed) {
            return;
        }

        // The host is told before requesting and the throttle are reset, so it sees the state from
        // before the failure.
        adManager.adHost.onAdError(adManager.adIndex >= adManager.adPriorityList.size() - 1);

        adManager.fallbackAdType = AdManager.T_EMPTY;
        adManager.requesting = false;
        adManager.admobLastTime = System.currentTimeMillis() - adManager.admobInterval;

        adManager.refreshAD(false);
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdLoaded() {
        if (adManager.closed) {
            return;
        }

        // Both timestamps record the same moment: one general, one AdMob-specific.
        adManager.admobLoadedTime = System.currentTimeMillis();
        adManager.adLoaded = true;
        adManager.requesting = false;
        adManager.adLoadedTime = System.currentTimeMillis();

        // Only the Facebook view is hidden here; other containers keep their visibility.
        if (adManager.fbAdView != null) {
            adManager.fbAdView.setVisibility(View.GONE);
        }
        adManager.admobContainer.setVisibility(View.VISIBLE);

        adManager.adHost.onAdLoaded(AdManager.T_ADMOB);
        adManager.adHost.onAdShow();
    }

    @Override
    public void onAdOpened() {
        if (adManager.closed) {
            return;
        }
        // Unlike AdmobListener, the click is reported before the throttle is reset and the list
        // restarts.
        adManager.adHost.onAdClicked(AdManager.T_ADMOB);
        adManager.admobLastTime = System.currentTimeMillis() - adManager.admobInterval;
        if (adManager.refreshOnClick) {
            adManager.refreshAD(true);
        }
    }
}
