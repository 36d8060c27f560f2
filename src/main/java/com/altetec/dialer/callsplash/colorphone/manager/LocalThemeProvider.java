/*
 * Builds the fixed list of eight built-in flash themes shown to the user. Each ThemeItem takes the
 * same leading value 2, an id, an icon and a name string, a title from nextTitle, and a head id
 * looked up by the same id. Titles rotate through ContactUtils.titleKeys in construction order.
 * Both counters are reset at the start of getLocalThemeData, so every call yields the same titles
 * on the same items.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.bean.ThemeItem;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeProvider {

	private static LocalThemeProvider instance;
	private static int titleIndex = 0;
	private static int itemIndex = 0;

	private LocalThemeProvider() {
	}

	/**
	 * Uses the counter and then advances it, wrapping with the modulo. With 5 keys, the sixth call
	 * has tmp 5 and gets key 0 again.
	 */
	private static String nextTitle() {
		int tmp = titleIndex;
		titleIndex++;
		return ResourceUtils.getString(ContactUtils.titleKeys[tmp % ContactUtils.titleKeys.length]);
	}

	public static LocalThemeProvider getInstance() {
		synchronized (LocalThemeProvider.class) {
			if (instance == null) {
				instance = new LocalThemeProvider();
			}
		}
		return instance;
	}

	public List<ThemeItem> getLocalThemeData() {

		// Without this reset a second call would continue the rotation, giving items different
		// titles.
		titleIndex = 0;
		itemIndex = 0;

		List<ThemeItem> list = new ArrayList<ThemeItem>();
		// The id (5 here) is also passed to getHeadId, so the item and its head image share one
		// id.
		ThemeItem itemLove = new ThemeItem(2,
				5,
				R.drawable.ico_flash_love,
				ResourceUtils.getString(R.string.text_led_love),
				nextTitle(),
				ContactUtils.getHeadId(5));
		ThemeItem itemReaper = new ThemeItem(2,
				5001,
				R.drawable.ico_flash_reaper,
				ResourceUtils.getString(R.string.text_gif_reaper),
				nextTitle(),
				ContactUtils.getHeadId(5001));
		ThemeItem itemFlower = new ThemeItem(2,
				6,
				R.drawable.ico_flash_flower,
				ResourceUtils.getString(R.string.text_led_flower),
				nextTitle(),
				ContactUtils.getHeadId(6));
		ThemeItem itemKiss = new ThemeItem(2,
				7,
				R.drawable.ico_flash_kiss,
				ResourceUtils.getString(R.string.text_led_kiss),
				nextTitle(),
				ContactUtils.getHeadId(7));
		ThemeItem itemFestival = new ThemeItem(2,
				4,
				R.drawable.ico_flash_festival,
				ResourceUtils.getString(R.string.text_led_festival),
				nextTitle(),
				ContactUtils.getHeadId(4));

		ThemeItem itemBlossomLight = new ThemeItem(2,
				1,
				R.drawable.ico_flash_bloom,
				ResourceUtils.getString(R.string.text_led_bloom),
				nextTitle(),
				ContactUtils.getHeadId(1));
		ThemeItem itemNeonLight = new ThemeItem(2,
				3,
				R.drawable.ico_flash_neon,
				ResourceUtils.getString(R.string.text_led_neon),
				nextTitle(),
				ContactUtils.getHeadId(3));

		ThemeItem itemLedSign = new ThemeItem(2,
				0,
				R.drawable.ico_flash_streamer,
				ResourceUtils.getString(R.string.text_led_streamer),
				nextTitle(),
				ContactUtils.getHeadId(0));

		// The add order matches the construction order, so the first item in the list holds the
		// first title.
		list.add(itemLove);
		list.add(itemReaper);
		list.add(itemFlower);
		list.add(itemKiss);
		list.add(itemFestival);
		list.add(itemBlossomLight);
		list.add(itemNeonLight);
		list.add(itemLedSign);
		return list;
	}
}
