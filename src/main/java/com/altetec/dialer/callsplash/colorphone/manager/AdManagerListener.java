/*
 * Forwards one interstitial ad's events to the AdCallback that AdManager holds under that ad's
 * hash code. It also drops the ad from AdManager.loadingAds when the ad closes or fails to load.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class AdManagerListener extends AdListener {
	final AdManager manager;
	final String adUnitId;
	final InterstitialAd ad;

	AdManagerListener(AdManager _manager, String _adUnitId, InterstitialAd _ad) {
		manager = _manager;
		adUnitId = _adUnitId;
		ad = _ad;
	}

	@Override
	public void onAdClosed() {
		// The two-argument remove deletes the entry only while it still maps to this ad, so a
		// newer ad stored under the same unit id is kept.
		manager.loadingAds.remove(adUnitId, ad);
		if (manager.adListeners.containsKey(ad.hashCode())) {
			manager.adListeners.get(ad.hashCode()).onAdClosed();
			// The callback is dropped after close, so later events for this ad reach no callback.
			manager.adListeners.remove(ad.hashCode());
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		manager.loadingAds.remove(adUnitId, ad);
	}

	@Override
	public void onAdLeftApplication() {
		// Leaving the app after the ad opens is reported to the callback as a click.
		super.onAdLeftApplication();
		if (manager.adListeners.containsKey(ad.hashCode())) {
			manager.adListeners.get(ad.hashCode()).onAdClicked();
		}
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		if (manager.adListeners.containsKey(ad.hashCode())) {
			manager.adListeners.get(ad.hashCode()).onAdShow();
		}
	}
}
