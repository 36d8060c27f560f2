/*
 * Finishes itself in onCreate right after the base setup, so it never shows a screen.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;

public class MainAliveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
