/*
 * Shows an exit prompt with a native ad. Quit finishes the app through an ExitAppEvent, and try
 * may open a feature page chosen by the intent's guide type. onCreate reads that type, wires the
 * two buttons, loads the ad and plays a rise animation on the card. Back presses only shake the
 * card, so the screen closes through its buttons. The ad controller made in loadAd is closed in
 * onDestroy.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.event.ExitAppEvent;
import com.altetec.dialer.callsplash.colorphone.manager.CustomThemeLauncher;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

import de.greenrobot.event.EventBus;

public class ExitGuideActivity extends BaseActivity
        implements View.OnClickListener {

    AdManager adController;
    /**
     * Taken from the KEY_GUIDE_TYPE extra, with 0 by default. Only 2 leads anywhere in
     * openGuidePage.
     */
    private int guideType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finish comes before the ExitAppEvent post; listeners that react by closing other
            // screens see this one already finishing.
            case R.id.tv_quit:
                finish();
                EventBus.getDefault().post(new ExitAppEvent());
                Analytics.logEvent("QUIT_GUIDE - quit");
                break;
            case R.id.tv_try:

                // The page is started before finish(), so this screen closes after handing off to
                // it. With any type other than 2, try just closes the prompt.
                openGuidePage();
                finish();
                Analytics.logEvent("QUIT_GUIDE - try");
                break;
        }
    }

    private void openGuidePage() {
        switch (guideType) {
            case 2:
                Analytics.logEvent("CUSTOM_THEME - enter from - exit guide");
                CustomThemeLauncher.startCustomThemePage(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_guide);
        guideType = getIntent().getIntExtra("KEY_GUIDE_TYPE", 0);
        bindClickListeners();
        loadAd();
        animateItemRise();
    }

    private void animateItemRise() {
        Animation riseAnim = AnimationUtils.loadAnimation(this, R.anim.result_ad_rise_up);
        getView(R.id.layout_item).startAnimation(riseAnim);

    }

    private void shakeItem() {
        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.card_shake_anim);
        getView(R.id.layout_item).startAnimation(shakeAnim);
    }


    private void loadAd() {
        // An existing controller is reused unless it has been closed. In either case the ad is
        // refreshed below.
        if (this.adController == null || this.adController.isClosed()) {
            ExitGuideAd adView = new ExitGuideAd(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1015), AdUnitIds.getInstance().getAdmobId(1015),
                    2, "", false);

            this.adController = new AdManager(adView);

            // do not auto refresh when ad is clicked
            this.adController.setRefreshWhenClicked(false);
        }
        this.adController.refreshAD(true);
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so the back key cannot dismiss the prompt. It only shakes the card.
        shakeItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.close();
        }
    }
    private void bindClickListeners() {
        int[] widgetArray = {R.id.tv_quit, R.id.tv_try};
        bindClicks(widgetArray, this);
    }

    /**
     * Supplies the layouts and spacing for this screen's ad. It shows the ad container only once
     * an ad has loaded.
     */
    private class ExitGuideAd extends AdViewBinder {
        public ExitGuideAd(View rootView, String fbKey, String admobKey,
                            int admobType, String adxKey, boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, isBanner, "SERVER_KEY_EXIT_GUIDE");
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_exit_guide;
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstall) {
            return isAppInstall
                    ? R.layout.layout_admob_advanced_app_install_ad_for_call_end
                    : R.layout.layout_admob_advanced_content_ad_for_call_end;
        }

        @Override
        public int getAdContainerSpaceX() {
            return ScreenUtils.dp2Px(48);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The ad view stays hidden until this callback, so no empty slot is shown when loading
            // fails.
            ExitGuideActivity.this.getView(R.id.layout_ad_view).setVisibility(View.VISIBLE);
        }
    }

}
