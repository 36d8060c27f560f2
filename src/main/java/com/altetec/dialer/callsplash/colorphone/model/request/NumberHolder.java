/*
 * Holds a package-private number that starts null; only a getter is exposed.
 */
package com.altetec.dialer.callsplash.colorphone.model.request;

public class NumberHolder {

    String number;

    public NumberHolder() {
    }

    public String getNumber() {
        return number;
    }
}
