/*
 * Settings screen with two check icons: one mirrors FeatureSwitch 101 and the other mirrors the
 * MESSAGE_FLASH_ON preference. initViews wires the clicks and draws each icon from its stored
 * state. onClick flips a state and redraws its icon, and the return layout goes back.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.settings.FeatureSwitch;

public class CallSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_setting);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return:
                onBackPressed();
                break;
            case R.id.iv_checked:
                // The icon follows the boolean that switchState(101) returns; on first draw,
                // initViews reads the same switch with isOn(101).
                if (FeatureSwitch.switchState(101)) {
                    findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico__blue_check_on);
                } else {
                    findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico_empty_check_off);
                }
                break;
            case R.id.iv_checked1:
                // The preference defaults to false when nothing is stored, so the first tap turns
                // it on. The icon is drawn first and the new value is written after it.
                boolean newSetting = !PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false);
                if (newSetting) {
                    findViewById(ImageView.class, R.id.iv_checked1).setImageResource(R.drawable.ico__blue_check_on);
                } else {
                    findViewById(ImageView.class, R.id.iv_checked1).setImageResource(R.drawable.ico_empty_check_off);
                }
                PreferenceHelper.setBoolean("MESSAGE_FLASH_ON", newSetting);
                break;
        }
    }

    /**
     * Wires the click listeners and shows the stored state of both
     * checkboxes.
     */
    private void initViews() {
        findViewById(R.id.iv_checked).setOnClickListener(this);
        findViewById(R.id.iv_checked1).setOnClickListener(this);
        findViewById(R.id.layout_return).setOnClickListener(this);
        // Icons start from stored state so the screen matches the settings before any tap.
        if (FeatureSwitch.isOn(101)) {
            findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico__blue_check_on);
        } else {
            findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico_empty_check_off);
        }

        if (PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false)) {
            findViewById(ImageView.class, R.id.iv_checked1).setImageResource(R.drawable.ico__blue_check_on);
        } else {
            findViewById(ImageView.class, R.id.iv_checked1).setImageResource(R.drawable.ico_empty_check_off);
        }
    }

}
