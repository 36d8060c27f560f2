/*
 * Holds one ad banner request in a field fixed at construction.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

class AdBannerRequestCapture {

  final AdBannerRequest adBannerRequest;

  AdBannerRequestCapture(AdBannerRequest adBannerRequest) {
    this.adBannerRequest = adBannerRequest;
  }

}
