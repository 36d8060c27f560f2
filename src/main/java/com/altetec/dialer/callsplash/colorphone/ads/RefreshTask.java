/*
 * Runnable that carries an AdManager reference in a package-visible field.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

class RefreshTask

        implements Runnable {
    AdManager adManager;

    @Override
    public void run() {
    }
}
