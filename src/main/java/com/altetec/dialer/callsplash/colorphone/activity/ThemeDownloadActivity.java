/*
 * Offers one action for a theme type read from the intent extra "THEME_TYPE", with 5001 as the
 * default. If CallFlashSettings reports that type as not applied, the action launches the theme
 * app. If it is applied, the action switches call flash off and opens the result screen. onCreate
 * reads the applied state before building the views, so the button text reflects it, then starts
 * the animations and a banner ad.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeAppLauncher;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

public class ThemeDownloadActivity extends BaseActivity implements View.OnClickListener {
    private int themeType;
    /**
     * Becomes true only in initData. It decides both the button text and what onActionClicked
     * does.
     */
    private boolean applied = false;

    AdManager adManager;

    /**
     * Not applied: hand off to the theme app and close. Applied: set the flash type to 0, switch
     * call flash off, and report a cancel to CallThemeResultActivity with "KEY_OP_TYPE" 2.
     */
    private void onActionClicked() {
        if (!applied) {
            ThemeAppLauncher.startThemeApp(this, themeType);
            finish();
            Analytics.logEvent("REAPER - theme - download");
        } else {
            CallFlashSettings.setCallFlashType(0);
            Analytics.logEvent("CALL_SHOW - off - select");
            CallFlashSettings.switchCallFlash(false);
            Intent intent = new Intent(this, CallThemeResultActivity.class);
            intent.putExtra("KEY_OP_TYPE", 2);
            startActivity(intent);
            finish();
            Analytics.logEvent("REAPER - theme- cancel");
        }
    }

    private void showPreview(int type) {
        switch (type) {
            // With only a default case, every theme type shows the same preview image.
            default:
                findViewById(ImageView.class, R.id.iv_preview).setImageResource(R.drawable.ic_reaper_preview);
                break;
        }
    }

    /**
     * Every theme type gets the same title.
     */
    private int getTitleRes(int type) {
        switch (type) {
            default:
                return R.string.text_gif_reaper;
        }
    }

    private void initData() {
        // Read before initView, which depends on applied.
        themeType = getIntent().getIntExtra("THEME_TYPE", 5001);
        if (CallFlashSettings.flashTypeApplied(themeType))
            applied = true;
    }

    private void initView() {
        setPageTitle(getTitleRes(themeType));
        showPreview(themeType);
        // When not applied, the button keeps the text from the layout.
        if (applied) {
            getView(TextView.class, R.id.tv_action).setText(R.string.call_theme_button_text_cancel);
        }
    }

    private void initListeners() {
        findViewById(R.id.layout_action).setOnClickListener(this);
        findViewById(R.id.layout_back_arrow).setOnClickListener(this);
    }

    /**
     * Called once from onCreate. The answer animation is not restarted on resume.
     */
    private void startAnimations() {
        startAnswerAnim();
        startFlashAnim();
    }

    /**
     * Only the answer animation is cleared; the flash animation ends on its own.
     */
    private void stopAnimations() {
        stopAnswerAnim();
    }


    private void startAnswerAnim() {
        Animation answerAnim = AnimationUtils.loadAnimation(this, R.anim.answer_button_anim);
        findViewById(R.id.iv_call_answer).startAnimation(answerAnim);
    }

    private void stopAnswerAnim() {
        if (findViewById(R.id.iv_call_answer) != null) {
            findViewById(R.id.iv_call_answer).clearAnimation();
        }
    }

    private void startFlashAnim() {
        // Moves the flash from one parent width left to one width right, a full sweep across the
        // screen. Three passes of 1000 ms each come from repeatCount 2, about 3000 ms in all.
        TranslateAnimation flashAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        flashAnimation.setDuration(1000);
        flashAnimation.setRepeatCount(2);
        flashAnimation.setRepeatMode(Animation.RESTART);

        // The flash is made visible when the first pass starts and hidden at each repeat, so only
        // the first sweep is drawn.
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.iv_flash).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                findViewById(R.id.iv_flash).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.iv_flash).startAnimation(flashAnimation);
    }

    private void loadAd() {
        // Banner using the Facebook id for placement 1008 and an empty AdMob id. Ads are not
        // refreshed on click.
        adManager = new AdManager(new DownloadAdView(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1008), "",
                AdManager.AD_TYPE_SDK_BANNER, "", true));
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back_arrow:
                onBackPressed();
                break;
            case R.id.layout_action:
                onActionClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_download);
        initData();
        initView();
        initListeners();
        startAnimations();
        loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimations();
    }

    private class DownloadAdView extends AdViewBinder {

        public DownloadAdView(View view, String fbPlacementId, String admobUnitId, int admobType, String adxKey, boolean isBanner) {
            // Passes an empty string where the detail screen's binder passes a server key.
            super(view, fbPlacementId, admobUnitId, admobType, adxKey, isBanner, "");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isApp) {
            return isApp ? R.layout.layout_admob_banner_app_install_theme_select : R.layout.layout_admob_banner_content_theme_select;
        }

        /**
         * The inherited useBannerLayout picks the download banner layout; otherwise the big result
         * layout is used.
         */
        @Override
        public int getFbViewRes() {
            // flag inherited from AdViewBinder
            return useBannerLayout ? R.layout.layout_facebook_ad_banner_theme_download : R.layout.layout_facebook_ad_big_result;
        }
    }
}
