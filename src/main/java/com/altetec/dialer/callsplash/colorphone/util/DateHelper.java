/*
 * Static date and time helpers for call-log style labels, computed with Calendar in the default
 * time zone. getYmdForTime tests, in order, today, yesterday, the current week and the current
 * year, and picks a resource string, a weekday name or a date pattern from the first test that
 * passes. The other members format durations and timestamps with fixed patterns.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.content.Context;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateHelper {
	/**
	 * Patterns without a locale argument take the default locale at the moment the class is
	 * loaded.
	 */
	public static final DateFormat dateTimeFormat =
			new SimpleDateFormat("MM/dd HH:mm");
	public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	/**
	 * Keyed like Calendar.MONTH (0 is January); each value holds an English name and a Chinese
	 * name separated by '#'.
	 */
	public static final Map<Integer, String> monthNames =
			new HashMap<Integer, String>() {
				{
					put(0, "January#一月");
					put(1, "February#二月");
					put(2, "March#三月");
					put(3, "April#四月");
					put(4, "May#五月");
					put(5, "June#六月");
					put(6, "July#七月");
					put(7, "August#八月");
					put(8, "September#九月");
					put(9, "October#十月");
					put(10, "November#十一月");
					put(11, "December#十二月");
				}
			};

	/**
	 * Sets each listed field to 0; used with the time-of-day fields to truncate a Calendar to
	 * midnight.
	 */
	private static void clearFields(Calendar calendar, int... fields) {
		for (int field: fields) {
			calendar.set(field, 0);
		}
	}

	public static boolean isCurrentYear(long timestamp) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return currentYear == cal.get(Calendar.YEAR);
	}

	public static boolean isToday(long timestamp) {
		long interval = 24 * 60 * 60 * 1000;
		// The 24-hour window keeps the same day of year in a past year from matching, and the
		// day-of-year comparison then rejects yesterday evening. A future timestamp gives a
		// negative difference and passes the window.
		if (System.currentTimeMillis() - timestamp < interval) {
			Calendar c = Calendar.getInstance();
			Calendar c0 = Calendar.getInstance();
			c0.setTimeInMillis(timestamp);
			return c.get(Calendar.DAY_OF_YEAR) == c0.get(Calendar.DAY_OF_YEAR);
		}
		return false;
	}

	public static boolean isYesterday(long timestamp) {
		Calendar now = Calendar.getInstance();

		// Truncate now to midnight and step back one day; then truncate the timestamp the same
		// way. For example, now at 10:00 on the 5th gives 00:00 on the 4th, and 23:59 on the 4th
		// also gives 00:00 on the 4th, so the result is true. add() handles month and year
		// rollover.
		clearFields(now,
				Calendar.HOUR_OF_DAY,
				Calendar.MINUTE,
				Calendar.SECOND,
				Calendar.MILLISECOND);
		now.add(Calendar.DAY_OF_MONTH, -1);
		long yesterdayBaseline = now.getTimeInMillis();

		now.setTimeInMillis(timestamp);
		clearFields(now,
				Calendar.HOUR_OF_DAY,
				Calendar.MINUTE,
				Calendar.SECOND,
				Calendar.MILLISECOND);
		long timestampBaseline = now.getTimeInMillis();
		return yesterdayBaseline == timestampBaseline;
	}

	public static boolean isCurrentWeek(long timestamp) {
		// 7*24*60*60*1000 is 604,800,000, which still fits in an int.
		long interval = 7 * 24 * 60 * 60 * 1000;
		if (System.currentTimeMillis() - timestamp < interval) {
			// WEEK_OF_YEAR is compared within the 7-day window, so a week spanning two months
			// still counts as one week.
			int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			return currentWeek == cal.get(Calendar.WEEK_OF_YEAR);
		}
		return false;
	}

	public static boolean isWeekNight() {
		Calendar c = Calendar.getInstance();
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		// True for Friday or Saturday at 18:00 or later.

		int hour = c.get(Calendar.HOUR_OF_DAY);
		final int nightStart = 18;

		boolean isWeekend = weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY;
		boolean isNight = hour >= nightStart;

		return isWeekend && isNight;

	}

	/**
	 * Remaps DAY_OF_WEEK from Sunday=1..Saturday=7 to Monday=1..Sunday=7 and then picks the
	 * matching string; for example, Calendar.MONDAY (2) becomes 1.
	 */
	public static String getDayInCurrentWeek(Context context, long timestamp) {
		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(timestamp);
		int day = cal.get(Calendar.DAY_OF_WEEK);

		switch (day) {
			case Calendar.SUNDAY:
				day = 7;
				break;
			default:
				day -= 1;
				break;
		}
		String getDay = null;
		switch (day) {
			case 1:
				getDay = context.getResources().getString(R.string.call_log_date_monday);
				break;
			case 2:
				getDay = context.getResources().getString(R.string.call_log_date_tuesday);
				break;
			case 3:
				getDay = context.getResources().getString(R.string.call_log_date_wednesday);
				break;
			case 4:
				getDay = context.getResources().getString(R.string.call_log_date_thursday);
				break;
			case 5:
				getDay = context.getResources().getString(R.string.call_log_date_friday);
				break;
			case 6:
				getDay = context.getResources().getString(R.string.call_log_date_saturday);
				break;
			case 7:
				getDay = context.getResources().getString(R.string.call_log_date_sunday);
				break;
		}
		return getDay;
	}

	public static String getTimeString(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
		return sdf.format(new Date(timestamp));
	}

	public static String getHMTimeString(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		return sdf.format(new Date(timestamp));
	}

	public static String getTimeString(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
		return sdf.format(new Date(timestamp));
	}

	/**
	 * Splits milliseconds into whole hours, minutes and seconds, truncating, and pads each below
	 * 10 with a zero. For example, 3,725,000 ms gives 1 h, 2 min, 5 s, printed as "01:02:05"; 100
	 * hours or more prints all the digits.
	 */
	public static String getFormatDuration(long duration) {
		long hour = 1000 * 60 * 60;
		long minute = 1000 * 60;
		long sec = 1000;
		StringBuilder builder = new StringBuilder();
		long h = duration / hour;
		long m = (duration - h * hour) / minute;
		long s = (duration - h * hour - m * minute) / sec;
		String time;
		if (h < 10) {
			time = String.format("0%d", h);
		} else {
			time = String.format("%d", h);
		}
		builder.append(time).append(":");
		if (m < 10) {
			time = String.format("0%d", m);
		} else {
			time = String.format("%d", m);
		}
		builder.append(time).append(":");

		if (s < 10) {
			time = String.format("0%d", s);
		} else {
			time = String.format("%d", s);
		}
		builder.append(time);
		return builder.toString();
	}

	/**
	 * Order matters: today and yesterday also fall in the current week, so they must be tested
	 * before the weekday branch.
	 */
	public static String getYmdForTime(long timestamp, Locale current) {
		String formatDate = "MMM dd";
		if (isToday(timestamp)) {
			return ApplicationEx.getInstance().getResources().
					getString(R.string.call_log_date_today);
		} else if (isYesterday(timestamp)) {
			return ApplicationEx.getInstance().getResources().
					getString(R.string.device_time_one_day);
		} else if (isCurrentWeek(timestamp)) {
			return getDayInCurrentWeek(ApplicationEx.getInstance(), timestamp);
		} else if (isCurrentYear(timestamp)) {
			String language = current.getLanguage();

			String cnL = "zh";

			// These language codes use a numeric month-day pattern; any other language falls
			// through to "MMM dd" in the given locale.
			if (language.equals(cnL) || language.equals("zh_CN") || language.equals("zh_TW")) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", current);

				return sdf.format(new Date(timestamp));
			} else {
				formatDate = "MMM dd";
			}
		} else {
			// Dates outside the current year include the year: a numeric pattern for these codes,
			// otherwise "MMM dd,yyyy".
			String language = current.getLanguage();
			String cnL = "zh";

			if (language.equals(cnL) || language.equals("zh_CN") || language.equals("zh_TW")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", current);
				return sdf.format(new Date(timestamp));
			} else {
				formatDate = "MMM dd,yyyy";
			}
		}
		SimpleDateFormat sdf =new SimpleDateFormat(formatDate, current);


		return sdf.format(new Date(timestamp));
	}

	public static String getHmdForTime(long timestamp, Locale current) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", current);
		return sdf.format(new Date(timestamp));
	}

	/**
	 * Day of year for the current time, counted from 1.
	 */
	public static int getTodayDayInYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.DAY_OF_YEAR);
	}
}
