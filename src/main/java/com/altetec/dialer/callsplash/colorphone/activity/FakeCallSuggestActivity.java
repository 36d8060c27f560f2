/*
 * Shows four preset caller tiles. Tapping one passes a fixed numeric type to the shared
 * FakeCallCatalog and closes the screen, so the choice lives in the catalog and not in an activity
 * result.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallCatalog;

public class FakeCallSuggestActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_select_add_photo);
        setPageTitle(R.string.fake_call_select_photo_title);
        bindClickListeners();
    }

    private void bindClickListeners() {
        // One listener serves all four tiles, so onClick needs a case for every id listed here. A
        // click on an id without a case does nothing.
        bindClicks(new int[]{R.id.layout_mom, R.id.layout_private_number, R.id.layout_heroine, R.id.layout_hero}, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_mom: {
                selectFakeCall(2);
                break;
            }
            case R.id.layout_private_number: {
                selectFakeCall(3);
                break;
            }
            case R.id.layout_heroine: {
                selectFakeCall(4);
                break;
            }
            case R.id.layout_hero: {
                selectFakeCall(5);
                break;
            }
        }
    }

    /**
     * Records the type in the singleton catalog, then finishes. No result intent is set, so the
     * catalog is the only place the choice is kept.
     */
    private void selectFakeCall(int type) {
        FakeCallCatalog.getInstance().selectFakeCall(type);
        finish();
    }
}
