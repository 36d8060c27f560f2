/*
 * Builds a tabbed theme browser: one tab label and one fragment for each ThemeType constant, paged
 * through a ViewPager. CLASSIC gets a LocalThemeFragment. Every other type gets an
 * OnlineThemeListFragment, which receives that constant's URL and type code in its arguments
 * bundle. A tab click moves the pager, and the pager's page-change listener restyles the tabs, so
 * selection styling always follows the pager. onlineType chooses the first selected tab through
 * onlineTypeToTabPos, so it must be set before doInit runs.
 */
package com.altetec.dialer.callsplash.colorphone.page;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.LocalThemeFragment;
import com.altetec.dialer.callsplash.colorphone.activity.OnlineThemeListFragment;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.page.base.BasePage;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;
import com.altetec.dialer.callsplash.colorphone.view.IndicatorDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeTabPage extends BasePage {
	public ViewPager pager;

	private ViewGroup tabContainer;

	private IndicatorDrawable selectedIndicator;

	/**
	 * Server type code of the tab to open first, matched against ThemeType.type: 0 selects
	 * CLASSIC, 2 selects HOT and 3 selects RECOMMEND; any other value falls back to position 0.
	 */
	public int onlineType = 0;

	public ThemeTabPage(Activity activity, int resId,
			boolean lazilyInit) {
		super(activity, resId, lazilyInit);
	}

	private void initTabs() {
		ThemeType[] types = ThemeType.values();

		tabContainer = (ViewGroup) findViewById(R.id.tabs);

		tabContainer.setBackgroundColor(ResourceUtils
				.getColor(R.color.color_FF0C112B));

		pager = (ViewPager) findViewById(R.id.view_pager);

		final List<android.app.Fragment> fragments = new ArrayList<>();

		// Fragments and tab views are added in the same loop, so child i of tabContainer and
		// adapter position i always describe the same ThemeType; the click and page listeners
		// depend on this pairing.
		for (int i = 0; i < types.length; i++) {
			if (types[i] == ThemeType.CLASSIC) {
				fragments.add(new LocalThemeFragment());
			} else {
				OnlineThemeListFragment f = new OnlineThemeListFragment();

				Bundle b = new Bundle();
				b.putString("url", types[i].themesUrl);
				b.putInt("url_type", types[i].type);
				f.setArguments(b);
				fragments.add(f);
			}

			TextView txt = new TextView(activityRef.get());
			// Zero width with weight 1 gives every tab an equal share of the strip's width.
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams) params).weight = 1;
			txt.setLayoutParams(params);
			txt.setTextColor(ResourceUtils.getColor(R.color.color_FF8492A7));
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(12);
			txt.setPadding(ScreenUtils.dp2Px(11), ScreenUtils.dp2Px(11), ScreenUtils
					.dp2Px(11), ScreenUtils.dp2Px(11));

			txt.setText(ApplicationEx.getInstance().getText(types[i].title));

			tabContainer.addView(txt);
		}

		// The starting tab is styled here because the page-change listener is attached only later;
		// this one IndicatorDrawable is then moved between tabs as the selection changes.
		selectedIndicator = new IndicatorDrawable();
		((TextView) tabContainer.getChildAt(onlineTypeToTabPos(onlineType)))
				.setTextColor(activityRef.get().getResources().getColor(R.color.white));
		tabContainer.getChildAt(onlineTypeToTabPos(onlineType)).setBackgroundDrawable(
				selectedIndicator);

		android.support.v13.app.FragmentPagerAdapter adapter = new android.support.v13.app.FragmentPagerAdapter(
                activityRef.get().getFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public android.app.Fragment getItem(int i) {
				return fragments.get(i);
			}
		};

		// A limit of 4 is larger than the three pages, so once created, no fragment is torn down
		// while swiping.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);

		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			tabContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tab's index in its container is used as the pager position, which is
					// valid because of the paired loop above.
					int index = tabContainer.indexOfChild(v);

					pager.setCurrentItem(index, true);

					Map<String, String> kv = new HashMap<String, String>();
					kv.put("key", index + "");
					Analytics.logEventWithSession("CALL_FLASH_CURSOR - click", kv);

				}
			});
		}
		// The listener is attached after the adapter and before setCurrentItem, so a jump to a
		// nonzero starting tab also runs onPageSelected and logs a page change.
		pager.addOnPageChangeListener(pageChangeListener);

		pager.setCurrentItem(onlineTypeToTabPos(onlineType));
	}

	/**
	 * Linear search in declaration order; for example, 3 matches RECOMMEND at index 2, and a code
	 * with no match returns 0.
	 */
	public static int onlineTypeToTabPos(int onlineType) {
		ThemeType[] types = ThemeType.values();
		for (int i = 0; i < types.length; i++) {
			if (types[i].type == onlineType) {
				return i;
			}
		}

		return 0;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// Resets every tab to the unselected colour and no background, then highlights only
			// the new position; every child is assumed to be a TextView.
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				((TextView) tabContainer.getChildAt(i)).setTextColor(ResourceUtils
						.getColor(R.color.color_FF8492A7));
				tabContainer.getChildAt(i).setBackgroundDrawable(null);
			}
			((TextView) tabContainer.getChildAt(position))
					.setTextColor(ResourceUtils.getColor(R.color.white));
			tabContainer.getChildAt(position).setBackgroundDrawable(
					selectedIndicator);

			Map<String, String> kv = new HashMap<String, String>();
			kv.put("key", position + "");
			Analytics.logEventWithSession("CALL_FLASH_PAGE - change", kv);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void doInit() {
		initTabs();
	}

	@SuppressWarnings("unused")
	public enum ThemeType {
		CLASSIC(R.string.online_theme_classic, null, 0),
		HOT(R.string.online_theme_hot,
				ServerRequests.serverUrl("http://themes.example/api.php"), 2),
		RECOMMEND(R.string.online_theme_recommend,
				ServerRequests.serverUrl("http://themes.example/api.php"), 3);

		public int title;
		public int type;
		public String themesUrl;

		private ThemeType(int title, String themesUrl, int type) {
			this.title = title;
			this.type = type;
			this.themesUrl = themesUrl;
		}
	}
}
