/*
 * Shows four tappable text views and sends each tap to an ad handler: the first three pass their
 * own ad unit ID string to onAdSelected, and the fourth calls onAdFourSelected. A refresh task
 * walks adSlots, refreshing each slot and counting it in shownCount. It then increments roundCount
 * and reschedules itself 10 seconds later while fewer than maxRounds rounds have run. onCreate
 * sets the layout and binds the click listener.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MopubAdActivity extends BaseActivity implements View.OnClickListener {

    private final  int MAXIMUM_AD_REQUESTS   = 100;
    int clickCount = 0;
    int roundCount = 0;
    int shownCount = 0;
    int maxRounds = 1;

    private final String adUnitIdOne = "YOUR_MOPUB_AD_UNIT_ID_1";

    private final String adUnitIdTwo = "YOUR_MOPUB_AD_UNIT_ID_2";

    private final String adUnitIdThree = "YOUR_MOPUB_AD_UNIT_ID_3";

    private List<AdSlot> adSlots = new ArrayList<>();

    private class AdSlot {
        MopubAdActivity activity;

        void refresh() {

        }
    }

    private void bindClickListeners() {
        // A single listener, this activity, serves all four views, and onClick tells them apart by
        // ID.
        bindClickListener(new int[]{R.id.tv_ad1, R.id.tv_ad2, R.id.tv_ad3, R.id.tv_ad4}, this);
    }

    private void scheduleLoad(long delay) {
        TaskScheduler.schedule(delay, new Runnable() {
            @Override
            public void run() {
                loadAds();

            }
        });
    }

    private void loadAds() {
    }

    private void scheduleRefresh() {
        TaskScheduler.schedule(10000, refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // With maxRounds 1, one run refreshes every slot once and raises roundCount to 1, then
            // stops, since 1 < 1 is false; a maxRounds of 3 would give three runs 10 s apart.
            Iterator<AdSlot> it = adSlots.iterator();
            while (it.hasNext()) {
                AdSlot slot = it.next();
                slot.refresh();
                shownCount++;
            }
            roundCount++;
            if (roundCount < maxRounds) {
                scheduleRefresh();
            }

        }
    };


    private void onAdSelected(String adId) {
    }


    private void onAdFourSelected() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_ad1: {
                onAdSelected(adUnitIdOne);
            }
            break;
            case R.id.tv_ad2: {
                onAdSelected(adUnitIdTwo);
            }
            break;
            case R.id.tv_ad3: {
                onAdSelected(adUnitIdThree);
            }
            break;
            case R.id.tv_ad4: {
                onAdFourSelected();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mopub_ad);
        bindClickListeners();
    }


    private class EmptyPlaceholder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < adSlots.size(); i++) {
            MopubAdActivity.AdSlot adSlot = adSlots.get(i);
        }

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
