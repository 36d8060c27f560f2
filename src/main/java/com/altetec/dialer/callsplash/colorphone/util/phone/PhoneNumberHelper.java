package com.altetec.dialer.callsplash.colorphone.util.phone;

/**
 * The name the dialer page uses for PhoneNumberUtils.
 */
public class PhoneNumberHelper extends PhoneNumberUtils {
}
