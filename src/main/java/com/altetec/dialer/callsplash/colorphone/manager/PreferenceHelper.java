/*
 * Wraps one private SharedPreferences file in static getters and setters. The file is opened from
 * ApplicationEx when the class loads, so ApplicationEx.getInstance() must already work before
 * first use. Every setter writes a single key with commit, which writes synchronously and blocks
 * until the write finishes.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple helper class for sharedPreference operation
 */
public class PreferenceHelper {
	/**
	 * Runs once, at class load time.
	 */
	private static SharedPreferences preferences = ApplicationEx.getInstance()
			.getSharedPreferences("local_preference_file", Context.MODE_PRIVATE);

	public static boolean isEnabled = false;

	private static AtomicInteger counterA = new AtomicInteger(0);
	private static AtomicInteger counterB = new AtomicInteger(0);

	public static boolean contains(String key) {
		return preferences.contains(key);
	}

	/**
	 * Returns the stored value and saves that value plus one. For example, stored 3 returns 3 and
	 * leaves 4; an absent key returns 0 and leaves 1.
	 */
	public static int getAndIncrease(String key) {
		int value = PreferenceHelper.getInt(key, 0);
		PreferenceHelper.setInt(key, value + 1);
		return value;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * Returns the new value rather than the old one; an absent key returns 1 and stores 1.
	 */
	public static int increaseAndGet(String key) {
		int value = getInt(key, 0) + 1;
		setInt(key, value);
		return value;
	}

	public static void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public static void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * The boxed Long is unboxed by putLong, so passing null throws a NullPointerException.
	 */
	public static void setLong(String key, Long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public static void setString(String key, String str) {
		preferences.edit().putString(key, str).commit();
	}

}
