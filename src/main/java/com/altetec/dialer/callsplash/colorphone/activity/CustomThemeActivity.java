/*
 * Shows the custom theme page: it inflates its layout and sets the page title from the custom tab
 * string, with no other logic.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;

import com.altetec.dialer.callsplash.colorphone.R;

public class CustomThemeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_theme);

        setPageTitle(R.string.tab_title_custom);
    }
}
