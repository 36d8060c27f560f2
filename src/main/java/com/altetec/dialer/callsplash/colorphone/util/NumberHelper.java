/*
 * Formats numbers for display; formatPercentage places the default-locale rendering of the integer
 * into the format_percent resource string, so the digits follow the device locale.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import com.altetec.dialer.callsplash.colorphone.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberHelper {
	/**
	 * Shared patterns: "0" for whole numbers and "0.0" for one decimal place.
	 */
	public static DecimalFormat integerFormat = new DecimalFormat("0");
	public static DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public static String formatPercentage(int percentage) {
		return String.format(ResourceUtils.getString(R.string.format_percent),
				formatLocaleInteger(percentage));
	}


	public static String formatLocaleInteger(int number) {
		return String.format(Locale.getDefault(), "%d", number);
	}

}
