// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads, not served on Maven Central):
// an empty view that never fills; loadAd ends in the listener's onAdFailedToLoad on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The real loadAd takes an AdRequest and needs an ad size and unit id set first. This one
     * takes no argument and checks nothing.
     */
    public void loadAd() {
        AdFailure.post(adListener);
    }
}
