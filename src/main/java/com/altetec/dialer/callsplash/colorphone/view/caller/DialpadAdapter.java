/*
 * Supplies the twelve keys of a phone keypad to a grid, in row order 1 to 9, then star, 0 and
 * pound. Each key pairs the digit with a second label. Star and pound carry marker strings in
 * place of letters, and getView checks for those markers to choose between two sub-layouts of the
 * item view. Key 1 shows its label in a FontIconView, and the other digit keys use a plain
 * TextView. The key list is built once, in the constructor.
 */
package com.altetec.dialer.callsplash.colorphone.view.caller;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DialpadAdapter extends BaseAdapter {

	private List<KeyItem> items = new ArrayList<>();
	/**
	 * Held weakly, so the adapter does not keep the context alive. getView inflates from whatever
	 * get() returns at that moment.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Marker stored in the letters slot of the star key. It is never displayed and is only
	 * compared in getView, as is the pound marker below.
	 */
	private final String starKey = "key_star";
	private final String poundKey = "key_jing";

	public DialpadAdapter(Context context) {
		this.contextRef = new WeakReference<Context>(context);
		buildKeys();
	}

	private void buildKeys() {
		// The label for key 1 comes from a string resource and is drawn by a FontIconView, not as
		// letters.
		items.add(new KeyItem("1", ResourceUtils.getString(R.string.icon_ic_dialing_one_message)));
		items.add(new KeyItem("2", "ABC"));
		items.add(new KeyItem("3", "DEF"));
		items.add(new KeyItem("4", "GHI"));
		items.add(new KeyItem("5", "JKL"));
		items.add(new KeyItem("6", "MNO"));
		items.add(new KeyItem("7", "PQRS"));
		items.add(new KeyItem("8", "TUV"));
		items.add(new KeyItem("9", "WXYZ"));
		items.add(new KeyItem("*", starKey));
		items.add(new KeyItem("0", "+"));
		items.add(new KeyItem("#", poundKey));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The key list never changes after construction, so the position works as a stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep the visibility left by their last key. For that reason every branch
		// below sets both sub-layouts, and both label views, explicitly.
		if (convertView == null) {
			convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.layout_dialing_gridview_item, null);
		}

		KeyItem keyItem = (KeyItem) getItem(position);
		// Star and pound are detected by their marker in letters, not by their digit. They show
		// only the symbol, in the tv_key layout.
		if (keyItem.letters.equals(poundKey) || keyItem.letters.equals(starKey)) {
			ViewCache.get(convertView, R.id.layout_content).setVisibility(View.GONE);
			ViewCache.get(convertView, R.id.layout_key).setVisibility(View.VISIBLE);
			((TextView) ViewCache.get(convertView, R.id.tv_key)).setText(keyItem.digit);
		} else {
			ViewCache.get(convertView, R.id.layout_content).setVisibility(View.VISIBLE);
			ViewCache.get(convertView, R.id.layout_key).setVisibility(View.GONE);
			((TextView) ViewCache.get(convertView, R.id.tv_dialing_num)).setText(keyItem.digit);

			// Key 1 swaps the plain letters view for the icon-font view. Other keys swap back, so
			// a recycled view shows the right label.
			if (keyItem.digit.equals("1")) {
				ViewCache.get(convertView, R.id.tv_dialing_en).setVisibility(View.GONE);
				ViewCache.get(convertView, R.id.tv_dialing_en_one).setVisibility(View.VISIBLE);
				((FontIconView) ViewCache.get(convertView, R.id.tv_dialing_en_one)).setText(keyItem.letters);
			} else {
				ViewCache.get(convertView, R.id.tv_dialing_en).setVisibility(View.VISIBLE);
				ViewCache.get(convertView, R.id.tv_dialing_en_one).setVisibility(View.GONE);
				((TextView) ViewCache.get(convertView, R.id.tv_dialing_en)).setText(keyItem.letters);
			}
		}
		
		// Both branches give tv_key the same size of 24sp. Digit keys never reach tv_key, so their
		// text size is left untouched.
		if(keyItem.letters.equals(poundKey)){
			((TextView) ViewCache.get(convertView, R.id.tv_key)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}else if(keyItem.letters.equals(starKey)){
			((TextView) ViewCache.get(convertView, R.id.tv_key)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}
		
		return convertView;
	}

	/**
	 * Inner class with a private constructor, so only the adapter creates keys.
	 */
	public class KeyItem {

		public String digit;

		public String letters;

		private KeyItem(String digit, String letters) {
			this.letters = letters;
			this.digit = digit;
		}
	}
}
