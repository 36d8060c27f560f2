package com.altetec.dialer.callsplash.colorphone.ads;

/**
 * Pairs one AdLoader2 with the listener for a load. Both fields are final and set only in the
 * constructor.
 */
class AdLoader2Capture {
    final AdLoader2 owner;
    final MainThemeAdLoader.AdLoadListener listener;

    AdLoader2Capture(AdLoader2 adLoader, MainThemeAdLoader.AdLoadListener listener) {
        this.owner = adLoader;
        this.listener = listener;
    }
}
