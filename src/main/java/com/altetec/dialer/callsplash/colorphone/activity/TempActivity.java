/*
 * Finishes itself 50 ms after every resume, scheduling the call on the UI thread through
 * TaskScheduler.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;

public class TempActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        TaskScheduler.scheduleTaskOnUiThread(50, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
