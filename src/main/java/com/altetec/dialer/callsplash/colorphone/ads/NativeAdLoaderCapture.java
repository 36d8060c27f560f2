/*
 * Holds a final reference to one NativeAdLoader, set once at construction.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

class NativeAdLoaderCapture {
    final NativeAdLoader owner;

    NativeAdLoaderCapture(NativeAdLoader adLoader) {
        this.owner = adLoader;
    }
}
