package com.altetec.dialer.callsplash.colorphone.ads;

/**
 * Pairs one ThrottledAdLoader with the listener for a load. Both fields are final and set only in the
 * constructor.
 */
class ThrottledAdLoaderCapture {
    final ThrottledAdLoader owner;
    final MainThemeAdLoader.AdLoadListener listener;

    /**
     * Neither argument is checked, so either field may hold null.
     */
    ThrottledAdLoaderCapture(ThrottledAdLoader adLoader, MainThemeAdLoader.AdLoadListener listener) {
        this.owner = adLoader;
        this.listener = listener;
    }
}
