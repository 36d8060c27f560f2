/*
 * PagerAdapter for plain views: a fixed page count and a callback that builds each page's view
 * when the ViewPager asks for it. The view itself is the key object for its page, so
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.altetec.dialer.callsplash.colorphone.page.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class PageViewAdapter extends PagerAdapter {
	public interface ViewProvider {
		View getViewPage(int page);
	}

	private int count;
	private ViewProvider provider;

	public PageViewAdapter(int count, ViewProvider provider) {
		this.count = count;
		this.provider = provider;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged drop every page and ask the provider for it
		// again.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = provider.getViewPage(position);
		container.addView(view);
		return view;
	}

}
