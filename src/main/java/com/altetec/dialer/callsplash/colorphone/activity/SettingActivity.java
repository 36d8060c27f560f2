/*
 * Settings screen with two on/off toggles, a language picker and a link to call settings. The
 * call-flash and LED toggles read and write preferences, through CallFlashSettings and the
 * "call_led_on" key. refreshFlashStatus redraws both icons from those values on create and on
 * every resume. Switching call flash also resets the saved flash category and subtheme and posts
 * OnOnLineThemeChanged so the online theme list rebinds. Picking a different language saves it,
 * refreshes the locale, posts LanguageChangedEvent and restarts this activity.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.bean.LanguageInfo;
import com.altetec.dialer.callsplash.colorphone.event.LanguageChangedEvent;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled once by loadLanguages from initViews; positions in the dialog index directly into it.
	 */
	private List<LanguageInfo> languages = new ArrayList<LanguageInfo>();
	private LocaleUtils languageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        
        initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start this repeats the call in initViews; on later resumes it picks up flash
		// settings changed on other screens.
		refreshFlashStatus();
	}

	private void initViews(){
		setPageTitle(R.string.setting_page_title);
		refreshFlashStatus();
		languageManager = LocaleUtils.get();
		loadLanguages();
		// 闪光灯
		findViewById(LinearLayout.class, R.id.layout_call_flash).setOnClickListener(this);
		// 语言
		findViewById(LinearLayout.class, R.id.layout_change_language).setOnClickListener(this);
		// 来电时自动开启闪光灯
		findViewById(ImageView.class, R.id.tv_flash_led_incall_status).setOnClickListener(this);
		//通话设置
		findViewById(LinearLayout.class, R.id.layout_call_setting).setOnClickListener(this);
	}

	private void refreshFlashStatus() {
		if (CallFlashSettings.isCallFlashOn()) {
			findViewById(ImageView.class, R.id.iv_call_flash_status).setImageResource(
					R.drawable.ic_setting_on);
		} else {
			findViewById(ImageView.class, R.id.iv_call_flash_status).setImageResource(
					R.drawable.ic_setting_off);
		}
		if (PreferenceHelper.getBoolean("call_led_on", false)) {
			findViewById(ImageView.class, R.id.tv_flash_led_incall_status).setImageResource(
					R.drawable.ic_setting_on);
		} else {
			findViewById(ImageView.class, R.id.tv_flash_led_incall_status).setImageResource(
					R.drawable.ic_setting_off);
		}
	}

	private void loadLanguages(){
		// Each entry pairs a display name with the short code that is compared against the saved
		// language and the current locale.
		languages.add(new LanguageInfo("English", "en"));
		languages.add(new LanguageInfo("中文", "zh"));
		languages.add(new LanguageInfo("Deutsch", "de"));
		languages.add(new LanguageInfo("Français", "fr"));
		languages.add(new LanguageInfo("Español", "es"));
		languages.add(new LanguageInfo("Italiano", "it"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_change_language:
			final Dialog dialog = new Dialog(this, R.style.dialog);
			View contentView = View.inflate(this, R.layout.dialog_setting_language, null);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(contentView);
			ListView list = contentView.findViewById(R.id.list);
			list.setAdapter(new LanguageAdapter());
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // Compares the choice with the saved "string_language" value, so picking the
                    // language that is already saved only closes the dialog.
                    if (!ApplicationEx.getInstance().getGlobalSettingPreference()
                            .getString("string_language", "")
                            .equals(languages.get(position).getShortName())) {
                        // Saves and applies the locale, finishes this instance and broadcasts the
                        // change, then relaunches the activity with "langchanged" so the new
                        // screen inflates in the new language.
                        languageManager.saveLanguage(languages.get(position)
                                .getShortName());
                        LocaleUtils.get().refreshLanguage();
                        finish();
                        EventBus.getDefault().post(new LanguageChangedEvent());
                        Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
                        intent.putExtra("langchanged", true);
                        startActivity(intent);
                    }
                }
            });
			dialog.show();
			break;

		case R.id.layout_call_flash:
			// Toggles first, then redraws the icons. When the result is on, category 2 and
			// subtheme 5 are stored, values that OnlineThemeListFragment's selected-mark check
			// never matches, and the posted event makes that list rebind.
			CallFlashSettings.switchCallFlash();
			refreshFlashStatus();
			if (CallFlashSettings.isCallFlashOn()) {
				PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 2);
				PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", 5);
			}
			EventBus.getDefault().post(new OnlineThemeListFragment.OnOnLineThemeChanged());
			break;


		case R.id.layout_call_setting:
			startActivity(new Intent(SettingActivity.this, CallSettingActivity.class));
			finish();
			break;


		case R.id.tv_flash_led_incall_status:
			// The icon is set from the negated old value before the preference is written, so icon
			// and stored value agree once this case ends.
			boolean isLedOn = PreferenceHelper.getBoolean("call_led_on", false);
			if (isLedOn) {
				findViewById(ImageView.class, R.id.tv_flash_led_incall_status).setImageResource(
						R.drawable.ic_setting_off);
			} else {
				findViewById(ImageView.class, R.id.tv_flash_led_incall_status).setImageResource(
						R.drawable.ic_setting_on);
			}
            Logger.d("call_led_on", !isLedOn + "");
			PreferenceHelper.setBoolean("call_led_on", !isLedOn);
			break;
		default:
			break;
		}
	}


	class LanguageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; ViewCache.get then fetches views from
			// whichever row is used.
			if (convertView == null)
				convertView = View.inflate(SettingActivity.this, R.layout.item_list_language, null);
			LanguageInfo languageInfo = (LanguageInfo) getItem(position);
			TextView tv_country = ViewCache.get(convertView, R.id.tv_country);
			tv_country.setText(languageInfo.getLanguageName());
			ImageView iv_checked = ViewCache.get(convertView, R.id.iv_checked);
			// Checks the row whose short code ends the current locale's lower-cased language, so a
			// locale language of "de" marks the "Deutsch" row.
			if (getResources().getConfiguration().locale.getLanguage().toLowerCase()
					.endsWith(languageInfo.getShortName())) {
				iv_checked.setBackgroundResource(R.drawable.ic_language_check);
			} else {
				iv_checked.setBackgroundResource(R.drawable.ic_language_uncheck);
			}
			return convertView;
		}

	}

}
