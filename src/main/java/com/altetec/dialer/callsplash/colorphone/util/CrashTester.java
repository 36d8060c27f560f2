/*
 * Exposes a static makeCrash method with an empty body.
 */
package com.altetec.dialer.callsplash.colorphone.util;

public class CrashTester {
	public static void makeCrash(){
    }
}
