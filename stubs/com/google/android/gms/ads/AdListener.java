// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, not served on Maven Central):
// the ad event callbacks the tree overrides, each a no-op by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
