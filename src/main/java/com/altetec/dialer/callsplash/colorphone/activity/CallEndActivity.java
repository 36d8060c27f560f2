/*
 * Shows a summary screen after a call, built from intent extras: the number, a status code, the
 * call time and whether the caller is a contact. updateViews turns these into a photo, a type
 * icon, time or duration text, a name or number, a location and a colour scheme. Recent call log
 * entries for the number load on a TaskScheduler task, and callLogReady decides whether the
 * history screen receives them. A native ad is managed through AdManager with CallEndAdBinder for
 * page 1014. onNewIntent re-reads the extras and restarts the log load without recreating the
 * activity.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogHelper;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.view.dialog.GenericDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallEndActivity extends BaseActivity
        implements View.OnClickListener, GenericDialog.ButtonListener {

    /**
     * View references looked up once in initViews and rewritten by every updateViews call.
     */
    private ImageView photoView;
    private ImageView callTypeIcon;
    private TextView numberText;
    private TextView timeLabel;
    private TextView locationText;

    private String phoneNumber;
    /**
     * Read from "call_status" with a default of 0. Values 1 to 4 pick the icon and text in
     * updateViews; any other value leaves both as they were.
     */
    private int callStatus;
    private long callTime;
    private boolean isContact;
    private boolean answerFailed = false;

    private AdManager adManager;
    /**
     * True only once the list currently held in recentCalls has been filled by its background
     * load.
     */
    private boolean callLogReady;

    /**
     * Replaced with a new list on each new intent, so a load still running keeps filling the list
     * it captured.
     */
    private List<CallLogItem> recentCalls = new ArrayList<>();

    /**
     * Passed to getRecentCallLogs as the number of entries to fetch.
     */
    private final int recentCallLimit = 6;

    /**
     * Reads only fields, so it works for both the first intent and later ones; callers must set
     * the fields first.
     */
    private void updateViews() {
        Uri photoUri = CallFlashWindow.getInstance().getPhotoUri(phoneNumber);
        // When there is no photo URI, or setImageURI throws, a placeholder is used: the contact
        // head when isContact is true, otherwise the unknown-caller head.
        if (photoUri == null) {
            if (isContact) {
                photoView.setImageResource(R.drawable.ic_incall_photo);
            } else {
                photoView.setImageResource(R.drawable.ico_no_contact_head);
            }

        } else {
            try {
                photoView.setImageURI(photoUri);
            } catch (Exception e) {
                if (isContact) {
                    photoView.setImageResource(R.drawable.ic_incall_photo);
                } else {
                    photoView.setImageResource(R.drawable.ico_no_contact_head);
                }
            }
        }

        // Stays empty for an unknown status, which clears the label.
        String timeText = "";
        String date = DateHelper.getTimeString(callTime, "MM/dd/yy");
        String time = DateHelper.getTimeString(callTime, "hh:mm a");
        // Status 1 shows a duration instead of a clock time. The other statuses show "hh:mm a" and
        // "MM/dd/yy" joined by a comma.
        if (callStatus == 1) {
            callTypeIcon.setImageResource(R.drawable.ico_circle_answer_tag);

            long duration = CallLogHelper.getInstance().getCallDuration(phoneNumber);
            // The duration is scaled by 1000 before formatting; for example, 75 becomes 75000
            // milliseconds.
            timeText = DateHelper.getFormatDuration(duration * 1000L);
        } else if (callStatus == 2) {
            callTypeIcon.setImageResource(R.drawable.ic_incall_reject);
            timeText = time + "," + date;
        } else if (callStatus == 3) {
            callTypeIcon.setImageResource(R.drawable.ic_call_type_missed);
            timeText = time + "," + date;
        } else if (callStatus == 4) {
            callTypeIcon.setImageResource(R.drawable.ic_call_type_outgoing);
            timeText = time + "," + date;
        }

        timeLabel.setText(timeText);

        // Falls back to the raw number when no contact name is found, and to the unknown-location
        // string when no location is found.
        String contactName = CallFlashWindow.getInstance().getContactNameFromNumber(phoneNumber);
        if (TextUtils.isEmpty(contactName)) {
            numberText.setText(phoneNumber);
        } else {
            numberText.setText(contactName);
        }

        String city = PhoneNumberUtils.getNumberLocation(phoneNumber);
        if (TextUtils.isEmpty(city)) {
            locationText.setText(ResourceUtils.getString(R.string.text_contact_unknow_location));
        } else {
            locationText.setText(city);
        }

        // Contacts get the blue scheme, the history row and white icons. Other numbers get the
        // dark scheme, the save-contact row and grey icons.
        if (isContact) {
            findViewById(R.id.layout_root).setBackgroundColor(ResourceUtils.getColor(R.color.color_FF0084FF));
            findViewById(R.id.layout_save_contact).setVisibility(View.GONE);

            findViewById(ImageView.class, R.id.iv_return).setImageResource(R.drawable.ic_arrow_back_white);

            findViewById(R.id.layout_call_history).setVisibility(View.VISIBLE);
            findViewById(ImageView.class, R.id.iv_call_back).setImageResource(R.drawable.ico_call_back_white);
            findViewById(TextView.class, R.id.tv_call_back).setTextColor(ResourceUtils.getColor(R.color.white));

            findViewById(ImageView.class, R.id.fiv_dismiss).setImageResource(R.drawable.ico_menu_gray);
        } else {
            findViewById(R.id.layout_root).setBackgroundColor(ResourceUtils.getColor(R.color.color_FF0A2134));
            findViewById(R.id.layout_save_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_call_history).setVisibility(View.GONE);

            findViewById(ImageView.class, R.id.iv_return).setImageResource(R.drawable.ico_power_light_return);
            findViewById(ImageView.class, R.id.iv_call_back).setImageResource(R.drawable.ico_callback_gray);
            findViewById(ImageView.class, R.id.fiv_dismiss).setImageResource(R.drawable.ic_more_implicit);

            findViewById(TextView.class, R.id.tv_call_back).setTextColor(ResourceUtils.getColor(R.color.color_FF99A9B6));
        }
    }

    /**
     * Refreshes the shown call and its call log from a new intent. answerFailed keeps the value
     * read in initViews.
     */
    private void handleIntent(Intent intent) {
        phoneNumber = intent.getStringExtra("key_number");
        callStatus = intent.getIntExtra("call_status", 0);
        callTime = intent.getLongExtra("call_time", 0);
        isContact = intent.getBooleanExtra("key_call_is_contact", false);

        updateViews();
        // The flag is cleared and the list replaced before loadCallLogs runs, so the new task
        // captures the new list and any older task can no longer set the flag.
        callLogReady = false;
        recentCalls = new ArrayList<>();
        loadCallLogs();
    }

    /**
     * init is true only from onCreate. A false call comes from closing the ad and assumes
     * adManager already exists, because setCurrentLoadingAdType is called before the null check.
     */
    private void loadAd(boolean init) {
        if (!init) {
            adManager.setCurrentLoadingAdType("admob");
        }
        // Built once with page 1014's Facebook and AdMob ids, AdMob type 2, an empty adx key and
        // no banner. Later calls reuse this instance.
        if (adManager == null) {
            adManager = new AdManager(new CallEndAdBinder(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1014),
                    AdUnitIds.getInstance().getAdmobId(1014),
                    2, "", false));
        }

        // Clicks do not trigger a refresh, since onAdClicked finishes the activity anyway.
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD(init);
    }

    /**
     * Supplies the call-end layouts, click rules and callbacks to AdViewBinder, under the server
     * key "SERVER_KEY_CALL_END_PAGE".
     */
    private class CallEndAdBinder extends AdViewBinder {
        public CallEndAdBinder(View rootView, String fbKey, String admobKey, int admobType,
                               String adxKey,
                               boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, isBanner,
                    "SERVER_KEY_CALL_END_PAGE");
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstall) {
            if (isAppInstall) {
                return R.layout.layout_admob_advanced_app_install_ad_for_call_end;
            }
            return R.layout.layout_admob_advanced_content_ad_for_call_end;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_small_button;
        }

        @Override
        public boolean isAdChosePosLeft() {
            return false;
        }

        /**
         * Each clickable-area check asks ClickableConfig about page 1014, so the server settings
         * decide which parts of a Facebook ad respond to taps.
         */
        @Override
        public boolean isFacebookBlankClickable() {
            return ClickableConfig.getInstance().isBlankClickable(1014);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return ClickableConfig.getInstance().isButtonClickable(1014);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1014);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1014);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1014);

        }

        @Override
        public void onAdClicked(String adType) {
            // finish activity whatever ad clicked
            finish();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Only a non-Facebook ad reveals a hidden container, and the close button is hidden
            // along with that reveal.
            if (!adManager.isFacebookAd()) {
                if (findViewById(R.id.layout_ad_view).getVisibility() == View.GONE) {
                    findViewById(R.id.layout_ad_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_ad_close).setVisibility(View.GONE);
                }

            }
        }

    }


    /**
     * Runs once from onCreate. It is the only place answerFailed and the view references are set;
     * it ends by filling the views.
     */
    private void initViews() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("key_number");
        callStatus = intent.getIntExtra("call_status", 0);
        callTime = intent.getLongExtra("call_time", 0);
        isContact = intent.getBooleanExtra("key_call_is_contact", false);
        answerFailed = intent.getBooleanExtra("screen_answer_fail", false);

        photoView = findViewById(R.id.iv_photo);
        callTypeIcon = findViewById(R.id.fiv_call_type);
        numberText = findViewById(R.id.tv_call_number);
        timeLabel = findViewById(R.id.tv_call_time);
        locationText = findViewById(R.id.tv_call_location);

        updateViews();
    }

    /**
     * The buttons and menu rows all route to onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        findViewById(ImageView.class, R.id.fiv_dismiss).setOnClickListener(this);
        findViewById(LinearLayout.class, R.id.ll_call_back).setOnClickListener(this);
        findViewById(LinearLayout.class, R.id.layout_call_history).setOnClickListener(this);
        findViewById(LinearLayout.class, R.id.layout_save_contact).setOnClickListener(this);
        findViewById(R.id.layout_close_now).setOnClickListener(this);
        findViewById(R.id.layout_close_always).setOnClickListener(this);
        findViewById(R.id.layout_menu).setOnClickListener(this);
        findViewById(R.id.layout_back_arrow).setOnClickListener(this);
        findViewById(R.id.iv_ad_close).setOnClickListener(this);
    }

    /**
     * Copies the number and list into locals so the background task works on the values current
     * when it was scheduled.
     */
    private void loadCallLogs() {
        final String number = phoneNumber;
        final List<CallLogItem> calls = recentCalls;
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // callLogReady is set only after the list is filled, so the history click attaches
                // the list only when loading has finished. A load for a number a new intent has
                // replaced fills its own list and leaves the flag alone.
                List<CallLogItem> callLogs = CallLogHelper.getInstance().getRecentCallLogs(recentCallLimit, number);
                calls.addAll(callLogs);
                if (calls == recentCalls) {
                    callLogReady = true;
                }
            }
        });
    }

    /**
     * The call intent is started directly; any exception, such as a missing call permission, is
     * swallowed.
     */
    private void callNumber() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is launched if its static alive flag is
        // false, so leaving this screen still lands in the app.
        if (!MainActivity.alive) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onBtnClicked(boolean isPositiveButton) {
        // A positive answer turns call flash off through CallFlashSettings and closes the screen;
        // a negative answer does nothing.
        if (isPositiveButton) {
            CallFlashSettings.switchCallFlash(false);
            finish();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back_arrow:
                onBackPressed();
                break;
            case R.id.fiv_dismiss:
                // The dismiss icon only opens the menu overlay; tapping the overlay itself hides
                // it again.
                findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
                break;
            case R.id.ll_call_back:
                // The screen closes even when the call could not be started.
                callNumber();
                finish();
                break;
            case R.id.layout_call_history: {
                Intent intent = new Intent(this, CallerHistoryShowActivity.class);
                // Before loading finishes, only the number is sent, and CallerHistoryShowActivity
                // receives no log list.
                if (callLogReady) {
                    intent.putExtra("call_log_data", (Serializable) recentCalls);
                }
                intent.putExtra("contact_num", phoneNumber);
                startActivity(intent);
                break;
            }

            case R.id.layout_save_contact:
                try {
                    Uri uri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts");
                    Intent intent = new Intent(Intent.ACTION_INSERT, uri);
                    intent.setType("vnd.android.cursor.dir/person");
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    // The number is first converted by getLocalizationNumber. finish runs only if
                    // startActivity did not throw; otherwise the error is logged and the screen
                    // stays open.
                    intent.putExtra("phone", PhoneNumberUtils.getLocalizationNumber(phoneNumber));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Logger.error(e);
                }

                break;

            case R.id.iv_ad_close:
                findViewById(R.id.layout_ad_view).setVisibility(View.GONE);
                // After hiding the container, a new ad is requested; onAdLoaded shows the
                // container again for a non-Facebook ad.
                loadAd(false);
                break;

            case R.id.layout_menu:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                break;

            case R.id.layout_close_now:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                finish();
                break;

            // Opens CallSettingActivity before finishing, instead of changing any setting here.
            case R.id.layout_close_always:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                startActivity(new Intent(this, CallSettingActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_end);

        // initViews must run before loadCallLogs, which reads phoneNumber. loadAd comes after
        // setContentView because the binder takes the window's decor view.
        initViews();
        bindClickListeners();
        loadCallLogs();

        loadAd(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the ad manager only if it was created and is still open.
        if (adManager != null && !adManager.isClosed()) {
            adManager.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
