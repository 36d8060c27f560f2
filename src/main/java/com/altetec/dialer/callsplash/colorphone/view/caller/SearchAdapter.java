/*
 * Shows contacts in a list and narrows them by a typed query through a Filter. items is the
 * visible list. The first filter pass copies it into originalItems, each later pass searches that
 * copy, and publishResults replaces items with the result. getView binds the avatar, optional
 * carrier, type and location details, and the name and number. In edit mode with a search string,
 * the name and number are highlighted. A photo found through ContactWatcher is stored on the
 * ContactInfo, so later binds show it from avatar directly.
 */
package com.altetec.dialer.callsplash.colorphone.view.caller;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.contact.model.ContactInfo;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactWatcher;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {

	/**
	 * Starts as the caller's list and is replaced by each published filter result.
	 */
	private List<ContactInfo> items;

	Context context;

	/**
	 * Used only for highlighting in bindTexts. Filtering uses the prefix handed to the filter
	 * instead.
	 */
	private String searchString;

	/**
	 * Created lazily on the first getFilter call, then reused.
	 */
	private SearchFilter filter;

	private boolean editMode = false;

	/**
	 * True by default, so carrier, type and location stay hidden until setHideDetails(false) is
	 * called.
	 */
	private boolean hideDetails = true;

	/**
	 * Private and never assigned in this class. It stays false, so the photo lookup in getView
	 * runs on every bind.
	 */
	private boolean hidePhotos;
	
	/**
	 * Snapshot of items taken on the first filter pass. Every later search runs against it, so
	 * contacts removed by one query come back with the next. It copies the list, but the
	 * ContactInfo objects are shared.
	 */
	ArrayList<ContactInfo> originalItems;

	public SearchAdapter(Context context, List<ContactInfo> objects) {
		this.context = context;
		this.items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchFilter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}

		return filter;
	}

	@Override
	public ContactInfo getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_autocomplete_listview_item, null);
			// A ViewHolder is attached only when the row is inflated. Recycled rows reuse their
			// tag.
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder views = (ViewHolder) convertView.getTag();

		// A bitmap cached on the contact by an earlier bind is shown right away, before the photo
		// lookup further down.
		if (getItem(position).avatar != null) {
			views.contactIcon.setVisibility(View.GONE);
			
			views.avatar.setVisibility(View.VISIBLE);
			views.avatar.setImageBitmap(getItem(position).avatar);
		} else {
			
			views.contactIcon.setVisibility(View.VISIBLE);
			views.avatar.setVisibility(View.GONE);
			
		}

		if (hideDetails) {
			views.operatorsView.setVisibility(View.GONE);
			views.typeView.setVisibility(View.GONE);
			views.locationView.setVisibility(View.GONE);
		} else {

			String carrier = PhoneNumberUtils.getNumberOperators(getItem(position).number);
			// Carrier names that mean "unknown" in these three spellings hide the view instead of
			// showing the text.
			if (carrier.equals("Unknow") || carrier.equals("UNKNOW") || carrier.equals("UNKNOWN")) {
				views.operatorsView.setVisibility(View.GONE);
			} else {
				views.operatorsView.setVisibility(View.VISIBLE);
				views.operatorsView.setText(carrier);
			}

			String type = PhoneNumberUtils.getNumberType(getItem(position).number);
			if (type.equals("UNKNOW") || type.equals("UNKNOWN")) {
				views.typeView.setVisibility(View.GONE);
			} else {
				views.typeView.setVisibility(View.VISIBLE);
				views.typeView.setText(PhoneNumberUtils.getNumberType(getItem(position).number));
			}

			views.locationView.setText(PhoneNumberUtils.getNumberLocation(getItem(position).number));
		}

		bindTexts(views, position);

		// Overrides the avatar state set above. A found photo is also cached on the contact, and a
		// null result falls back to the font icon.
		if (!hidePhotos) {
			Bitmap icon = ContactWatcher.getInstance().getContactPhoto(getItem(position).contactId);
			if (icon != null) {
				views.avatar.setVisibility(View.VISIBLE);
				views.contactIcon.setVisibility(View.GONE);
				views.avatar.setImageBitmap(icon);
				getItem(position).avatar = icon;
			} else {
				views.avatar.setVisibility(View.GONE);
				views.contactIcon.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		RoundedImageView avatar;
		
		FontIconView contactIcon;
		
		KeyWordsTextView nameView;
		KeyWordsTextView numberView;
		TextView operatorsView;
		TextView typeView;
		TextView locationView;

		public ViewHolder(View convertView) {
			avatar = convertView.findViewById(R.id.iv_call_icon);

			contactIcon = convertView.findViewById(R.id.fiv_contact_icon);
			
			nameView = convertView.findViewById(R.id.tv_call_name);
			numberView = convertView.findViewById(R.id.tv_call_number);

			operatorsView = convertView.findViewById(R.id.tv_call_operators);
			typeView = convertView.findViewById(R.id.tv_call_number_type);
			locationView = convertView.findViewById(R.id.tv_call_location);
		}

	}

	private void bindTexts(ViewHolder views, int position) {
		// Highlighting applies only in edit mode with a non-empty search string. Otherwise the raw
		// name and number are shown.
		if (editMode && !TextUtils.isEmpty(searchString)) {
			// Spaces are stripped here so the name's offsets agree with the matching in
			// setSpecifiedTextsColor. A null name becomes empty.
			String name = getItem(position).name == null ? "" : getItem(position).name.replace(" ", "");

			String number = PhoneNumberUtils.getLocalizationNumber(getItem(position).number);
			String showNumber;
			// If the first character is dropped by pattern formatting (e.g. a leading "+"), it is
			// put back in front of the formatted number. An empty number stays empty.
			if (TextUtils.isEmpty(PhoneNumberUtils.getNumberByPattern(number.substring(0, Math.min(1, number.length()))))) {
				showNumber = number.substring(0, Math.min(1, number.length())) + PhoneNumberUtils.getNumberByPattern(number);
			} else {
				showNumber = PhoneNumberUtils.getNumberByPattern(number);
			}

			views.nameView.setSpecifiedTextsColor(name, searchString, ResourceUtils.getColor(R.color.color_FF79D4FF));
			views.numberView.setSpecifiedTextsColor(showNumber, searchString, ResourceUtils.getColor(R.color.color_FF79D4FF));

		} else {
			views.nameView.setText(getItem(position).name);
			views.numberView.setText(getItem(position).number);
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setHideDetails(boolean hideDetails) {
		this.hideDetails = hideDetails;
	}

	/**
	 * Matches name or number substrings against the lowercased prefix; the name is lowercased
	 * too, so the name match ignores case.
	 */
	public class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Filter runs this method on a worker thread and publishResults on the UI thread.
			Logger.d("searchadapter", "SearchFilter performFiltering start prefix:" + prefix);
			FilterResults results = new FilterResults();
			// The first pass snapshots the list that is visible at that time. Later passes never
			// copy again.
			if (originalItems == null) {
				originalItems = new ArrayList<>(items);
			}
			// An empty or null prefix returns the snapshot list object itself, with every contact
			// in it.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ContactInfo> list = originalItems;
				results.values = list;
				results.count = list.size();
			} else {
				// The prefix is lowercased once. Names are lowercased before comparing, but
				// numbers are compared as they are.
				String prefixString = prefix.toString().toLowerCase();

				final ArrayList<ContactInfo> values = originalItems;
				final int count = values.size();

				final ArrayList<ContactInfo> newValues = new ArrayList<ContactInfo>(count);
				for (int i = 0; i < count; i++) {
					final ContactInfo value = values.get(i);
					if (value != null) {
						if (value.name != null && value.name.toLowerCase().contains(prefixString)) {
							newValues.add(value);
						} else if (value.number != null && value.number.contains(prefixString)) {
							newValues.add(value);
						}

						// The check runs after each addition, so the loop stops when the 61st
						// match is added. Results are capped at 61 contacts.
						if (newValues.size() > 60) {
							break;
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// After an empty-prefix pass, items and originalItems refer to the same list.
			items = (List<ContactInfo>) results.values;
			Logger.d("searchadapter", "SearchFilter publishResults end mData:" + items.size() + ",results:" + results.count);
			// With no results, the list is invalidated rather than just refreshed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Takes effect on the next bind. It does not refresh the list by itself.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

}
