/*
 * Shows the countdown to a scheduled fake call, or its date and time when the call is more than a
 * day away, and hosts a native ad under it. initViews reads the intent extras, picks a display
 * mode from how far away the call is and starts tickTask through startCountdown. tickTask repaints
 * once a second on the UI thread and shares remaining, timeMode and tickStarted with initViews and
 * startCountdown; on its first run it can schedule the call through createTask. The page closes
 * when the count runs out, when the ad is clicked or when a FakeCallTasksChangedEvent arrives, and
 * onDestroy drops the pending tick.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.event.fakecall.FakeCallTasksChangedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallPrefs;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallScheduler;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;

import de.greenrobot.event.EventBus;

public class FakeCallResultActivity extends BaseActivity {

    private TextView timeText;
    private boolean fromFakePage;
    private int timeDiff;
    private long timeStamp;
    /**
     * -1 means no countdown mode has been chosen; the three mode fields below hold the values
     * tickTask compares it against.
     */
    private int timeMode = -1;
    private int modeSeconds = 1;
    private int modeMinutes = 2;
    private int modeHours = 3;
    /**
     * Decremented on every tick; the first tick that finds it at zero or below closes the page.
     */
    private int remaining = 0;
    /**
     * Reset by startCountdown and set on the first tick, so the scheduling step at the top of
     * tickTask runs once per countdown.
     */
    private boolean tickStarted = false;

    /**
     * Ticks once a second on the UI thread, repaints the countdown and reschedules itself until
     * remaining reaches zero, then closes the page.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Only a countdown opened without is_from_fake_page, and in seconds mode, schedules
            // the call here. With an absolute timestamp that instant is used; otherwise the call
            // goes timeDiff seconds from now, e.g. a diff of 30 schedules it 30000 ms ahead. Pages
            // opened from the task list pass true because their task already exists.
            if (tickStarted == false && !fromFakePage) {
                if (timeMode == modeSeconds && timeStamp != 0) {
                    createTask(timeStamp);
                } else if (timeMode == modeSeconds && timeDiff != 0) {
                    createTask(timeDiff * 1000L + System.currentTimeMillis());
                }
            }
            tickStarted = true;
            if (timeMode == modeSeconds) {
                // In seconds mode remaining holds whole seconds, not milliseconds, so it is
                // shown as is.
                timeText.setText(remaining + ResourceUtils.getString(R.string.second));
            } else if (timeMode == modeMinutes) {
                // remaining is in milliseconds here: 754000 gives 12 minutes and 754000 - 720000 =
                // 34000 ms, shown as 12:34.
                int min = remaining / (60 * 1000);
                int sec = remaining - min * 60 * 1000;
                sec = sec / 1000;
                timeText.setText(min + ":" + sec);
            } else if (timeMode == modeHours) {
                // Splits milliseconds into hours, minutes and seconds: 5025000 gives 1 hour, then
                // (5025000 - 3600000) / 60000 = 23 minutes, then 45000 ms left, shown as 1:23:45.
                int hour = remaining / (60 * 60 * 1000);
                int min = (remaining - hour * 60 * 60 * 1000) / (60 * 1000);
                int sec = remaining - hour * 60 * 60 * 1000 - min * 60 * 1000;
                sec = sec / 1000;
                timeText.setText(hour + ":" + min + ":" + sec);
            }
            // Steps by 1 in seconds mode and by 1000 in the millisecond modes, matching the
            // one-second reschedule.
            if (remaining > 0) {
                if (timeMode == modeSeconds) {
                    remaining--;
                } else {
                    remaining -= 1000;
                }
                TaskScheduler.scheduleTaskOnUiThread(1000L, this);
            } else {
                finish();
            }
        }
    };

    private void initViews() {
        // Closing the ad hides its container and requests a refresh with false; onAdLoaded shows
        // the container again when a later ad other than a Facebook one loads.
        findViewById(R.id.iv_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layout_ad_view).setVisibility(View.GONE);
                loadAd(false);
            }
        });

        setPageTitle(R.string.fake_call_result_page_title);
        ImageView backArrow = getView(ImageView.class, R.id.iv_back_arrow);
        backArrow.setImageResource(R.drawable.ico_power_light_return);
        timeText = findViewById(R.id.tv_time_stamp);
        fromFakePage = getIntent().getBooleanExtra("is_from_fake_page", false);
        timeDiff = getIntent().getIntExtra("fake_time_diff", 0);
        timeStamp = getIntent().getLongExtra("fake_time_stamp", 0L);
        // Both extras may be present; a timestamp branch that also calls startCountdown runs after
        // this one and replaces the countdown started here.
        if (timeDiff != 0) {
            timeMode = modeSeconds;
            startCountdown(timeDiff);
        }
        if (timeStamp != 0) {
            // Chooses the mode by distance: below 60000 ms counts seconds, above 60000 up to
            // 3600000 counts minutes, and above that up to 86400000 counts hours, the last two in
            // milliseconds. Since 86400000 fits in an int, the casts below cannot overflow. A time
            // already past gives a count of zero or below, which the first tick paints before
            // closing the page.
            long remainingTime = timeStamp - System.currentTimeMillis();
            if (remainingTime < 60 * 1000) {
                timeMode = modeSeconds;
                startCountdown((int) (remainingTime / 1000));
            }
            if (remainingTime <= 60 * 60 * 1000 && remainingTime > 60 * 1000) {
                timeMode = modeMinutes;
                startCountdown((int) remainingTime);
            }
            if (remainingTime > 60 * 60 * 1000 && remainingTime <= 24 * 60 * 60 * 1000) {
                timeMode = modeHours;
                startCountdown((int) remainingTime);
            }
            // More than a day away, no countdown starts: the later label is hidden and the text
            // shrinks to 16sp for the absolute date and 12-hour time.
            if (remainingTime > 24 * 60 * 60 * 1000) {
                String date = DateHelper.getTimeString(timeStamp, "MM/dd/yy");
                String time = DateHelper.getTimeString(timeStamp, "hh:mm a");
                findViewById(TextView.class, R.id.tv_later).setVisibility(View.GONE);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                timeText.setText(date + " " + time);
            }
        }
    }

    // In seconds mode the value counts seconds; in minute and hour modes it counts milliseconds.
    private void startCountdown(int count) {
        remaining = count;
        tickStarted = false;
        // Undoes the layout of the over-a-day branch: the later label is shown again and the text
        // returns to 32sp.
        findViewById(TextView.class, R.id.tv_later).setVisibility(View.VISIBLE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        // Any queued tick is removed before a new one is posted with no delay, so only one chain
        // of ticks runs and the first value is painted at once.
        TaskScheduler.removeScheduledTaskOnUiThread(tickTask);
        TaskScheduler.scheduleTaskOnUiThread(0, tickTask);
    }

    /**
     * Builds the scheduled call from the draft currently saved in FakeCallPrefs (photo index,
     * photo URI, name, number) and the given absolute time in milliseconds.
     */
    private void createTask(long timestamp) {
        int photoIndex = FakeCallPrefs.getInstance().getCurrentSuggestPhotoIndex();
        String name = FakeCallPrefs.getInstance().getCurrentName();
        String number = FakeCallPrefs.getInstance().getCurrentNumber();
        String photoUri = FakeCallPrefs.getInstance().getCurrentPhotoUriString();
        FakeCallScheduler.getInstance().createTask(photoIndex, photoUri, name, number, timestamp);
    }

    private AdManager adController;

    /**
     * The manager is built on first use for the ad slots passed below and reused for later
     * refreshes; isGoogleAd is handed on to refreshAD. onCreate passes true, the close button
     * false.
     */
    private void loadAd(boolean isGoogleAd) {
        if (!isGoogleAd)
            adController.setCurrentLoadingAdType("admob");
        if (adController == null) {
            adController = new AdManager(
                    new ResultAd(getWindow().getDecorView(),
                            AdUnitIds.getInstance().getFacebookId(1012),
                            AdUnitIds.getInstance().getAdmobId(1010),
                            2, "", false));
        }
        adController.setRefreshWhenClicked(false);
        adController.refreshAD(isGoogleAd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_result);
        initViews();
        loadAd(true);
        // The page closes itself when a FakeCallTasksChangedEvent is posted.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so it does not run after the activity is gone; unregistering is
        // checked with isRegistered first.
        TaskScheduler.removeScheduledTaskOnUiThread(tickTask);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread.
     */
    public void onEventMainThread(FakeCallTasksChangedEvent event) {
        finish();
    }


    /**
     * Supplies the big result-page layouts for AdMob app-install and content ads and for Facebook
     * ads, and reads Facebook media, icon and text clickability from ClickableConfig for the same
     * slot id as the Facebook unit.
     */
    private class ResultAd extends AdViewBinder {
        public ResultAd(View rootView, String fbKey, String admobKey, int admobType, String adxKey, boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, isBanner, "SERVER_KEY_FAKE_CALL_RESULT");
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstall) {
            if (isAppInstall) {
                return R.layout.layout_admob_advanced_app_install_ad_big_result;
            } else {
                return R.layout.layout_admob_advanced_content_ad_big_result;
            }
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // A Facebook ad only reveals the close button; any other ad reopens the container if
            // the user closed it and hides the close button.
            if (adController.isFacebookAd()) {
                FakeCallResultActivity.this.findViewById(R.id.iv_ad_close).setVisibility(View.VISIBLE);
            } else if (FakeCallResultActivity.this.findViewById(R.id.layout_ad_view).getVisibility() == View.GONE) {
                FakeCallResultActivity.this.findViewById(R.id.layout_ad_view).setVisibility(View.VISIBLE);
                FakeCallResultActivity.this.findViewById(R.id.iv_ad_close).setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1012);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1012);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1012);
        }

        /**
         * Clicking the ad closes this page.
         */
        @Override
        public void onAdClicked(String name) {
            FakeCallResultActivity.this.finish();
        }
    }
}
