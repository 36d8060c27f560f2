// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads, not served on Maven Central):
// never fills; loadAd ends in the listener's onAdFailedToLoad on the main looper, and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The real loadAd takes an AdRequest and needs an ad unit id set first. This one takes no
     * argument and checks nothing.
     */
    public void loadAd() {
        AdFailure.post(adListener);
    }
}
