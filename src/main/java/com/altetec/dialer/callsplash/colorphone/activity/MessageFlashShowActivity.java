/*
 * Runs the settings screen for flashing on incoming messages. It lets the user switch the flash on
 * or off and pick a flash style, and shows a live preview of the chosen style. The on/off state,
 * the style and several one-time flags are stored through PreferenceHelper, so every read sees the
 * latest write. An intro dialog can appear once, the first time the flash is turned on, and once
 * when leaving while the flash is still off. Ads load on one of two paths, chosen at creation by
 * RegulateConfig for 1016: a timed NativeAdRefresher, or an AdManager bound to FlashShowAdView.
 * The lifecycle methods pause, resume and stop whichever path was started.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdBannerRequest;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.ads.NativeAdRefresher;
import com.altetec.dialer.callsplash.colorphone.ads.RegulateConfig;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.view.MessageFlashShowView;
import com.altetec.dialer.callsplash.colorphone.view.dialog.GenericDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields commonDialog and isFirstOpenDialog are set by showIntroDialog and read later by the
 * dialog callbacks onBtnClicked and onCancel, so the callbacks know which dialog variant is open.
 */
public class MessageFlashShowActivity extends BaseActivity implements View.OnClickListener, GenericDialog.ButtonListener {

    /**
     * Created only on the non-regulated path, and created once: later calls to loadNativeAd reuse
     * it.
     */
    private AdManager nativeAdLoader;
    /**
     * Stays null unless loadRegulatedAd ran, which is why every lifecycle use checks it for null
     * first.
     */
    private NativeAdRefresher refreshController;

    private GenericDialog commonDialog;
    /**
     * True while the first-open variant is the current dialog and false for the exit variant; it
     * decides what a right click or a cancel does.
     */
    private boolean isFirstOpenDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_flash_show);

        // Both steps look up views, so they must run after setContentView.
        initViews();
        loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loader only if it is not already closed.
        if (nativeAdLoader != null && !nativeAdLoader.isClosed()) {
            nativeAdLoader.close();
        }

        // The regulation check runs again here; refreshController exists only if this check was
        // also true when the ad loaded.
        if (RegulateConfig.getInstance().needRegulate(1016)) {
            if (refreshController != null) {
                refreshController.stop();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the pulsing button animation while the screen is hidden; onResume starts it again.
        stopButtonAnim(findViewById(LinearLayout.class, R.id.layout_open_message));

        if (RegulateConfig.getInstance().needRegulate(1016)) {
            if (refreshController != null) {
                refreshController.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads a fresh animation on each resume, including the first resume after onCreate.
        playButtonAnim(findViewById(LinearLayout.class, R.id.layout_open_message));

        if (RegulateConfig.getInstance().needRegulate(1016)) {
            if (refreshController != null) {
                // Resumes only a paused controller; on the first onResume the controller was just
                // started and not paused, so nothing happens.
                if (refreshController.paused()) {
                    refreshController.resume();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the on-screen back arrow.
        if (shouldShowExitIntro()) {
            showIntroDialog(false);
        } else {
            exitScreen();
        }
    }

    @Override
    public void onBtnClicked(boolean isLeft) {
        // Only the exit variant shows a left button, so this branch leaves the screen with the
        // flash still off.
        if (isLeft) {
            finish();
            Analytics.logEvent("SMS_FLASH - exit_intro - cancel");
        } else {
            // In the first-open variant the flash is already on, so confirming only closes the
            // dialog.
            if (isFirstOpenDialog) {
                commonDialog.dismiss();
            } else {
                // In the exit variant, "open" turns the flash on and sets the first-open flag, so
                // the first-open intro will not appear later; the screen stays open.
                turnFlashOn();
                Analytics.logEvent("SMS_FLASH - exit_intro - open");
                PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_FIRST_OPEN", true);
            }
        }
        // Drops the dialog reference after either button.
        commonDialog = null;
    }

    @Override
    public void onCancel() {
        commonDialog = null;
        // Cancelling the exit dialog still leaves the screen; cancelling the first-open dialog
        // keeps the user here.
        if (!isFirstOpenDialog) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back_arrow:
                if (shouldShowExitIntro()) {
                    showIntroDialog(false);
                } else {
                    exitScreen();
                }
                break;

            case R.id.iv_switch:
                toggleFlash();
                // toggleFlash has already written the new state, so this reads it after the flip.
                // The flag is set before the dialog is shown, so the first-open intro appears at
                // most once.
                if (PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false)
                        && !PreferenceHelper.getBoolean("MESSAGE_FLASH_SHOW_FIRST_OPEN", false)) {
                    PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_FIRST_OPEN", true);
                    showIntroDialog(true);
                }
                break;

            // Style codes used here are 0 smile, 1 love, 2 balloon and 4 default; applyFlashType
            // highlights the tile by the same codes.
            case R.id.ll_smile:
                selectFlashType(0);
                break;
            case R.id.ll_love:
                selectFlashType(1);
                break;
            case R.id.ll_balloon:
                selectFlashType(2);
                break;
            case R.id.ll_default:
                selectFlashType(4);
                break;

            // The large open button does the same as the switch icon, including the one-time
            // first-open intro.
            case R.id.layout_open_message:
                toggleFlash();
                if (PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false)
                        && !PreferenceHelper.getBoolean("MESSAGE_FLASH_SHOW_FIRST_OPEN", false)) {
                    PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_FIRST_OPEN", true);
                    showIntroDialog(true);
                }
                break;

        }
    }

    private void initViews() {
        // Restores the saved state; with nothing saved, the flash is off and style 0 is used.
        boolean on = PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false);
        findViewById(ImageView.class, R.id.iv_switch).setImageResource(on ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);

        int selectedFlashType = PreferenceHelper.getInt("MESSAGE_FLASH_TYPE", 0);
        applyFlashType(selectedFlashType);

        findViewById(R.id.ll_smile).setOnClickListener(this);
        findViewById(R.id.ll_love).setOnClickListener(this);
        findViewById(R.id.ll_balloon).setOnClickListener(this);
        findViewById(R.id.ll_default).setOnClickListener(this);
        findViewById(R.id.layout_back_arrow).setOnClickListener(this);
        findViewById(R.id.iv_switch).setOnClickListener(this);
        findViewById(R.id.layout_open_message).setOnClickListener(this);
    }

    private void applyFlashType(int type) {
        // Sets the preview to mode 0, then starts the animation for the chosen style.
        findViewById(MessageFlashShowView.class, R.id.flash_view).setMode(0);
        findViewById(MessageFlashShowView.class, R.id.flash_view).startAnim(type);

        ((ImageView) findViewById(R.id.iv_smile)).setImageResource(type == 0 ? R.drawable.ico_msg_flash_smlie_on : R.drawable.ico_msg_flash_smile_off);
        ((ImageView) findViewById(R.id.iv_balloon)).setImageResource(type == 2 ? R.drawable.ico_msg_flash_balloon_on : R.drawable.ico_msg_flash_balloon_off);
        ((ImageView) findViewById(R.id.iv_love)).setImageResource(type == 1 ? R.drawable.ico_msg_flash_love_on : R.drawable.ico_msg_flash_love_off);
        ((ImageView) findViewById(R.id.iv_default)).setImageResource(type == 4 ? R.drawable.ico_paper_on : R.drawable.ico_paper_off);

        // Each tile gets the highlighted background only when its code matches. For example, type
        // 2 lights the balloon tile and dims the other three.
        findViewById(R.id.ll_smile).setBackgroundResource(type == 0 ? R.color.color_FF2B2B2B : R.color.color_FF0A0F14);
        findViewById(R.id.ll_balloon).setBackgroundResource(type == 2 ? R.color.color_FF2B2B2B : R.color.color_FF0A0F14);
        findViewById(R.id.ll_love).setBackgroundResource(type == 1 ? R.color.color_FF2B2B2B : R.color.color_FF0A0F14);
        findViewById(R.id.ll_default).setBackgroundResource(type == 4 ? R.color.color_FF2B2B2B : R.color.color_FF0A0F14);

        // Picks the mail icon colour by style; for a type outside 0, 1, 2 and 4, the mail icon is
        // left unchanged.
        if (type == 0)
            findViewById(ImageView.class, R.id.iv_mail).setImageResource(R.drawable.ico_mail_purple);
        else if (type == 2)
            findViewById(ImageView.class, R.id.iv_mail).setImageResource(R.drawable.ico_mail_yellow);
        else if (type == 1)
            findViewById(ImageView.class, R.id.iv_mail).setImageResource(R.drawable.ico_mail_blue);
        else if (type == 4)
            findViewById(ImageView.class, R.id.iv_mail).setImageResource(R.drawable.ico_mail_purple1);

    }


    private void toggleFlash() {
        // Flips the stored value, updates the icon, then saves the new value; callers read the
        // saved value right after this.
        boolean on = !PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false);
        findViewById(ImageView.class, R.id.iv_switch).setImageResource(on ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        PreferenceHelper.setBoolean("MESSAGE_FLASH_ON", on);
    }

    /**
     * Sets the flash on no matter what its current state is, so calling it twice changes nothing.
     */
    private void turnFlashOn() {
        PreferenceHelper.setBoolean("MESSAGE_FLASH_ON", true);
        findViewById(ImageView.class, R.id.iv_switch).setImageResource(R.drawable.ic_switch_on);
    }

    private void selectFlashType(int type) {
        // Saves the style first so it survives reopening, then refreshes the preview and logs the
        // choice.
        PreferenceHelper.setInt("MESSAGE_FLASH_TYPE", type);
        applyFlashType(type);
        logFlashType(type);
    }

    private void exitScreen() {
        // Stops the preview animation before the activity finishes.
        findViewById(MessageFlashShowView.class, R.id.flash_view).stopAnim();

        // The leave-state event is logged only on the first exit ever, recording whether the flash
        // was on or off at that moment.
        if (!PreferenceHelper.getBoolean("MESSAGE_FLASH_SHOW_FIRST_LEAVE_STATE", false)) {
            Analytics.logEvent(PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false)
                    ? "SMS_SHOW_LEAVE - state - on" : "SMS_SHOW_LEAVE - state - off");
            PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_FIRST_LEAVE_STATE", true);
        }
        finish();
    }

    // The exit intro is shown once, and only while the flash is still off.
    private boolean shouldShowExitIntro() {
        // This flag is set as soon as the exit dialog is shown, not when it is answered, so
        // showing it once uses up the intro.
        boolean needShowIntro = !PreferenceHelper.getBoolean("MESSAGE_FLASH_SHOW_EXIT_INTRO", false);
        boolean disabled = !PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false);
        return needShowIntro && disabled;
    }

    /**
     * Builds one of two dialogs. firstOpen=true shows a single confirm button and the first-open
     * text; false shows cancel/open and the exit text. This also records the variant in
     * isFirstOpenDialog for the callbacks.
     */
    private void showIntroDialog(boolean firstOpen) {
        commonDialog = new GenericDialog(this);
        commonDialog.setIcon(R.mipmap.ic_launcher);
        // Touching outside the dialog does not close it.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setTitle(getString(R.string.message_flash_enter));
        if (firstOpen) {
            isFirstOpenDialog = true;
            commonDialog.hideLeftBtn();
            commonDialog.setRightBtnText(getString(R.string.text_confirm));
            commonDialog.setContent(getString(R.string.message_flash_first_open_desc));
        } else {
            isFirstOpenDialog = false;
            commonDialog.setLeftBtnText(getString(R.string.text_cancel_upper));
            commonDialog.setRightBtnText(getString(R.string.text_open_upper));
            commonDialog.setContent(getString(R.string.text_call_flash_exit_dialog_content));
        }
        commonDialog.setListener(this);
        commonDialog.show();

        // Only the exit variant marks its flag and logs here; for the first-open variant the
        // caller sets MESSAGE_FLASH_SHOW_FIRST_OPEN.
        if (!firstOpen) {
            PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_EXIT_INTRO", true);
            Analytics.logEvent("SMS_FLASH - exit_intro - show");
        }
    }

    private void playButtonAnim(View target) {
        // Loads the animation with the application context.
        Animation changeTextAnim = AnimationUtils.loadAnimation(ApplicationEx.getInstance(),R.anim.anim_message_button);
        target.startAnimation(changeTextAnim);
    }

    private void stopButtonAnim(View target) {
        // Accepts null, so a missing view is skipped.
        if (target != null) target.clearAnimation();
    }

    private void logFlashType(int type) {
        Map<String, String> map = new HashMap<>();

        // Sends the style code as a decimal string, for example 4 becomes "4".
        String value = "" + type;
        map.put("key", value);

        Analytics.logEventWithSession("SMS_FLASH - type", map);
    }

    private void loadAd() {
        // The path is chosen once at creation; the lifecycle methods check the same condition
        // again to reach the refresher.
        if (RegulateConfig.getInstance().needRegulate(1016)) {
            loadRegulatedAd();
        } else {
            loadNativeAd();
        }
    }

    private void loadRegulatedAd() {
        AdBannerRequest request = new AdBannerRequest(this, getWindow().getDecorView(), R.id.layout_ad_view,
                R.layout.layout_fb_driver_ad_banner, AdUnitIds.getInstance().getFacebookId(1016), true);
        // The refresher takes its interval and count from RegulateConfig for 1016 and starts
        // loading at once.
        refreshController = new NativeAdRefresher(request,
                RegulateConfig.getInstance().regulateInterval(1016),
                RegulateConfig.getInstance().regulateCount(1016));
        refreshController.start();
    }

    private void loadNativeAd() {
        if (nativeAdLoader == null) {
            ApplicationEx.getInstance();
            // Passes the Facebook, AdMob and MoPub native ids for 1016, admob type 2, and the
            // banner flag true.
            nativeAdLoader = new AdManager(new FlashShowAdView(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1016),
                    AdUnitIds.getInstance().getAdmobId(1016),
                    2, null, null,
                    AdUnitIds.getInstance().getMopubNativeId(1016), "", true));
        }
        // Clicking an ad does not trigger a new load, while refreshAD(true) asks for one now.
        nativeAdLoader.setRefreshWhenClicked(false);
        nativeAdLoader.refreshAD(true);
    }

    /**
     * Tells the shared ad binder which layouts and clickable areas to use on this screen, and
     * passes the fixed server key SERVER_KEY_MESSAGE_SHOW.
     */
    private class FlashShowAdView extends AdViewBinder {

        public FlashShowAdView(View rootView, String fbKey, String admobKey, int admobType, String adxKey, String mopubKey, String mopubNativeKey, String mopub50Key, boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, mopubKey, mopubNativeKey, mopub50Key, isBanner, "SERVER_KEY_MESSAGE_SHOW");
        }

        @Override
        public int getFbViewRes() {
            // Uses the inherited banner flag: the banner layout when true, the large layout
            // otherwise.
            return banner ? R.layout.layout_facebook_ad_banner_for_theme_select : R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public int getAdmobViewRes(int admobAdType, boolean isAppInstallAd) {
            // Chooses the layout by whether the AdMob ad is an app-install ad or a content ad.
            return isAppInstallAd ? R.layout.layout_admob_banner_app_install_theme_select : R.layout.layout_admob_banner_content_theme_select;
        }

        @Override
        public boolean isFacebookIconClickable() {
            // Icon, media and text clickability each come from ClickableConfig for the same id,
            // 1016.
            return ClickableConfig.getInstance().isIconClickable(1016);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1016);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1016);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }
}
