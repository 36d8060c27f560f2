/*
 * Result page shown after a theme operation, with its title and description chosen from the
 * intent's KEY_OP_TYPE and launch source. For operation type 1 it may slide in a
 * notification-access guide, at most once per calendar day. It loads a native ad through AdManager
 * using the ThemeResultAd binder, and once the ad loads the panel slides up from below the screen.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy, so it gets
 * HomeKeyEvent while alive. Back either finishes or opens MainActivity, depending on the
 * is_just_finish extra.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.event.HomeKeyEvent;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.notification.NotificationAnswerManager;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import de.greenrobot.event.EventBus;

public class CallThemeResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily by the first loadAd call and null until then.
     */
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_result);

        initViews();
        // The first call must pass true: with false, loadAd uses adManager before the null check
        // that creates it.
        loadAd(true);
        EventBus.getDefault().register(this);
    }

    /**
     * Starts the notification-listener permission request. It marks this activity as the one
     * requesting, then hides the guide panel.
     */
    private void requestNotificationAccess() {
        // The manager records the request status and this activity before the permission request
        // is started, then the guide panel is hidden.
        NotificationAnswerManager.getInstance().setRequestStatus(true);
        NotificationAnswerManager.getInstance().setRequestActivity(this);
        NotificationAnswerManager.requestNLServicePermission(this);
        NotificationAnswerManager.showPermissionDialog(false, null, null);
        findViewById(R.id.layout_guide).setVisibility(View.GONE);
    }

    private void slideInGuide(View child) {
        // Y moves from 1.0 to 0.0 of the view's own height, so the guide slides up from one full
        // height below its resting place over 1000 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            // Visibility is set when the animation starts, so the panel appears as the slide
            // begins.
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.layout_guide).setVisibility(View.VISIBLE);
            }
        });

        child.startAnimation(animation);
    }

    /**
     * Binder that configures the result-page ad. Each Facebook clickable part is read from
     * ClickableConfig for slot 1010, the AdChoices icon sits on the left, and the server key is
     * SERVER_KEY_THEME_RESULT.
     */
    private class ThemeResultAd extends AdViewBinder {
        public ThemeResultAd(View rootView, String facebookUnitId, String adMobUnitId, int admobType,
                             String adxKey, String mopubKey, String mopubNativeKey, String mopub50Key, boolean isBanner) {
            super(rootView, facebookUnitId, adMobUnitId, admobType, adxKey, mopubKey, mopubNativeKey, mopub50Key,
                    isBanner, "SERVER_KEY_THEME_RESULT");
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1010);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1010);
        }

        @Override
        public boolean isFacebookBlankClickable() {
            return ClickableConfig.getInstance().isBlankClickable(1010);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return ClickableConfig.getInstance().isButtonClickable(1010);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1010);
        }

        @Override
        public boolean isAdChosePosLeft() {
            return true;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result_new;
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstall) {
            // isAppInstall selects the install layout when true and the content layout when false.
            return isAppInstall ? R.layout.layout_admob_advanced_bottom_justify_ad_big_install
                    : R.layout.layout_admob_advanced_bottom_justify_ad_big_content;
        }

        @Override
        public int getAdmobHeight() {
            // The AdMob view is given the full screen height.
            return ScreenUtils.getScreenHeight();
        }

        @Override
        public void onAdClicked(String type) {
        }

        @Override
        public void onAdLoaded() {
            // The base handling runs first, then the panel is animated into view.
            super.onAdLoaded();
            showAdWithAnimation();
        }
    }

    private void loadAd(boolean isAutoRefresh) {
        // A manual reload sets AdMob as the current loading type before refreshing.
        if (!isAutoRefresh) {
            adManager.setCurrentLoadingAdType(AdManager.T_ADMOB);
        }
        if (adManager == null) {
            // Built once, with the window's decor view as the ad root, AdMob type 2, empty
            // ADX/MoPub/MoPub-50 keys, the MoPub native id for slot 1010, and banner off.
            adManager = new AdManager(new ThemeResultAd(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1010), AdUnitIds.getInstance().getAdmobId(1010),
                    2, "", "",
                    AdUnitIds.getInstance().getMopubNativeId(1010), "", false));
        }
        // Clicking an ad does not trigger a refresh; new loads come only from loadAd calls.
        this.adManager.setRefreshWhenClicked(false);
        this.adManager.refreshAD(isAutoRefresh);
    }

    private void initViews() {
        getView(R.id.tv_page_title).setVisibility(View.VISIBLE);
        guideReturnButton = findViewById(R.id.iv_guide_return);
        guideMoreText = findViewById(R.id.tv_guide_more);

        guideReturnButton.setOnClickListener(this);
        guideMoreText.setOnClickListener(this);

        // Both branches show the return button and hide the "more" text. They differ only in the
        // flag and in the text overrides for operation types 2 and 3.
        if (callFrom("NEW_USER_GUIDE")) {
            isNewUserGuide = true;
            guideReturnButton.setVisibility(View.VISIBLE);
            guideMoreText.setVisibility(View.GONE);
        } else {
            isNewUserGuide = false;
            guideReturnButton.setVisibility(View.VISIBLE);
            guideMoreText.setVisibility(View.GONE);
            // Type 2 replaces both the title and the description with the cancel texts; type 3
            // replaces only the description with the share-success text.
            if (containsIntentValue("KEY_OP_TYPE", 2)) {
                getView(TextView.class, R.id.tv_title).setText(R.string.theme_result_title_cancel);
                getView(TextView.class, R.id.tv_desc).setText(R.string.theme_result_desc_cancel);
            }
            if (containsIntentValue("KEY_OP_TYPE", 3)) {
                getView(TextView.class, R.id.tv_desc).setText(R.string.text_share_success);
            }
        }

        // Showing the guide records the current time, so shouldShowNotificationGuide returns false
        // for the rest of that day.
        if (containsIntentValue("KEY_OP_TYPE", 1) && shouldShowNotificationGuide()) {
            findViewById(R.id.layout_guide).setVisibility(View.VISIBLE);
            slideInGuide(findViewById(LinearLayout.class, R.id.layout_guide));
            PreferenceHelper.setLong("NOTIFICATION_ACCESS_GUIDE_TIME", System.currentTimeMillis());
            Analytics.logEvent("NL_SERVICE - guide - show");
        }
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.layout_enable).setOnClickListener(this);
        findViewById(R.id.layout_guide_content).setOnClickListener(this);
        findViewById(R.id.iv_ad_close).setOnClickListener(this);
    }

    private boolean shouldShowNotificationGuide() {
        boolean isTodayGuideShown = DateHelper.isToday(PreferenceHelper.getLong("NOTIFICATION_ACCESS_GUIDE_TIME", 0L));
        boolean canRequestNLAccess = !isTodayGuideShown;
        // All three checks must pass: the NL service is needed, the guide has not been shown
        // today, and the service is not yet enabled. For example, if the guide was shown this
        // morning, isToday is true and the guide stays hidden until tomorrow.
        return NotificationAnswerManager.needAnswerByNLService() && canRequestNLAccess && !NotificationAnswerManager.isNLServiceEnabled();
    }

    @Override
    public void onBackPressed() {
        // The new-user event is logged whichever path is taken.
        if (getIntent().getBooleanExtra("is_just_finish", false)) {
            finish();
        } else {
            goToMainActivity();
        }
        if (isNewUserGuide) {
            Analytics.logEvent("NEW_GUIDE - page_3 - backpress");
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // KEY_CALL_FROM tells MainActivity that it was opened from this result page.
        intent.putExtra("KEY_CALL_FROM", "CALLER_NEW_USER_THEME_RESULT");
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check, because adManager exists only after loadAd has run.
        if (adManager != null) {
            adManager.close();
        }
        // Unregister only when registered, which avoids an unregister call for a subscriber that
        // is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide_return:
                if (isNewUserGuide) {
                    goToMainActivity();
                    finish();
                    Analytics.logEvent("NEW_GUIDE - page_3 - more");
                } else {
                    // Outside the new-user guide, the return button follows the same
                    // is_just_finish rule as the back key.
                    onBackPressed();
                }
                break;
            case R.id.iv_close:
                findViewById(R.id.layout_guide).setVisibility(View.GONE);
                Analytics.logEvent("NL_SERVICE - guide - close");
                break;
            case R.id.layout_guide_content:
            case R.id.layout_enable:
                requestNotificationAccess();
                Analytics.logEvent("NL_SERVICE - guide - set");
                break;
            case R.id.iv_ad_close:
                findViewById(R.id.layout_ad_view).setVisibility(View.GONE);
                // Closing the ad hides the panel and starts a manual reload, which relies on
                // adManager already existing from the onCreate load.
                loadAd(false);
                break;
        }
    }

    /**
     * greenrobot EventBus delivers this handler on the main thread because of its
     * onEventMainThread name; it only logs during the new-user guide.
     */
    public void onEventMainThread(HomeKeyEvent event) {
        if (isNewUserGuide) {
            Analytics.logEvent("NEW_GUIDE - page_3 - home");
        }
    }

    private void showAdWithAnimation() {
        // The value runs from the screen height down to 0, and each frame applies it as the
        // panel's translationY. With a 1920-pixel screen, the panel starts 1920 px below its place
        // and ends at 0, after a 100 ms delay and over 1000 ms.
        ValueAnimator animator = ValueAnimator.ofInt(ScreenUtils.getScreenHeight(), 0);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                findViewById(R.id.layout_ad_view).animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.layout_ad_view).setVisibility(View.VISIBLE);
                // The ad close icon is shown only for Facebook ads.
                if (adManager.isFacebookAd()) {
                    findViewById(R.id.iv_ad_close).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_ad_close).setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    private ImageView guideReturnButton;
    private TextView guideMoreText;
    /**
     * Set in initViews from callFrom("NEW_USER_GUIDE"). It controls guide analytics and whether
     * the return button opens MainActivity directly.
     */
    private boolean isNewUserGuide = false;
}
