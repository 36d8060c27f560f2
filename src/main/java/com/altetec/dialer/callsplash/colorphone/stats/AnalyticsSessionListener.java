/*
 * Package-private listener type offering an onSessionStarted callback inside the stats package.
 */
package com.altetec.dialer.callsplash.colorphone.stats;

final class AnalyticsSessionListener {
    public void onSessionStarted() {}
}
