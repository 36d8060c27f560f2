/*
 * Previews one call-flash theme, chosen by the integer type in the starting intent, and lets the
 * user set it, replace it or cancel it as the call theme. initViews reads the intent extras and
 * picks the button text and the set-or-cancel mode from the current call-flash settings. It then
 * makes one preview visible: an LED animation, an animated drawable, a downloaded GIF, or the
 * custom image or video. The bottom button writes the type, category, subtheme and source into
 * preferences, opens the result page with an operation code and finishes. A banner ad loads after
 * the views, and the lifecycle callbacks pause and resume the custom video and stop the
 * animations.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;
import com.altetec.dialer.callsplash.colorphone.manager.GifDownloadManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.media.UrlMediaTypeHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.view.CustomVideoView;
import com.altetec.dialer.callsplash.colorphone.view.FlashLedView;
import com.altetec.dialer.callsplash.colorphone.view.SwiftReplicateView;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CallThemeSelectActivity extends BaseActivity {


    /**
     * Preview for every type that no other branch in initViews handles; stopAnimations stops it,
     * and the set branch gives it the type again.
     */
    private FlashLedView flashLedView;
    /**
     * Animated drawable preview, used for types 5, 6 and 7.
     */
    private SwiftReplicateView heartView;

    /**
     * GIF preview for types 8, 9 and 11, filled from the file that GifDownloadManager reports for
     * the type.
     */
    private GifImageView gifView;

    /**
     * Custom theme views for type 10; loadCustomTheme makes one of the two visible, depending on
     * the path's extension.
     */
    private ImageView customImageView;
    private CustomVideoView customVideoView;


    /**
     * Created in loadAd and closed in onDestroy.
     */
    private AdManager adController;

    /**
     * Set only in loadCustomTheme, so it stays null for other types; for type 10 it is the value
     * the bottom button saves as the setting path and the call flash source.
     */
    private String customThemePath;

    /**
     * Position saved in onPause and sought back to in onResume; it stays 0 until the first pause.
     */
    private int videoPosition;



    /**
     * True when the intent carries FROM_VIDEO_CAPTURE. The custom path then comes from the camera
     * temp key, and if type 10 is already active the button replaces the theme instead of
     * cancelling it.
     */
    private boolean fromVideoCapture;

    // Shows the custom theme as a muted looping video or as an image
    private void loadCustomTheme() {
        // A fresh capture is previewed from its temp path; any other visit shows the saved custom
        // path.
        if (fromVideoCapture) {
            customThemePath = PreferenceHelper.getString("CUSTOM_THEME_CAMERA_TEMP_PATH", null);
        } else {
            customThemePath = PreferenceHelper.getString("CUSTOM_THEME_CURRENT_SETTING_PATH", null);
        }
        // With an empty or null path neither view changes, so the image view that initViews made
        // visible stays empty.
        if (!TextUtils.isEmpty(customThemePath)) {
            // Only a ".mp4" suffix counts as video; any other non-empty path is handed to Glide as
            // an image.
            if (customThemePath.endsWith(".mp4")) {
                customVideoView.setVisibility(View.VISIBLE);
                customImageView.setVisibility(View.GONE);
                customVideoView.setVideoPath(customThemePath);
                customVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(0f, 0f);
                    }
                });
                customVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        customVideoView.start();
                    }
                });
                customVideoView.start();
                // Tells onPause and onResume to save and restore the video position; nothing in
                // this class sets it back to false.
                videoPlaying = true;
            } else {
                customVideoView.setVisibility(View.GONE);
                customImageView.setVisibility(View.VISIBLE);
                Glide.with(ApplicationEx.getInstance()).load(customThemePath).crossFade().into(customImageView);
            }

        }
    }

    /**
     * The IOException is caught with no other action, so a missing or unreadable file leaves the
     * GIF view without a drawable.
     */
    private void loadGif(int gifType) {
        String path = GifDownloadManager.getInstance().gifLocalPath(gifType);
        File gifFile = new File(path);
        try {
            GifDrawable gifDrawable = new GifDrawable(gifFile);
            gifView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
        }
    }

    /**
     * Type from the select_flash_type extra, default 0. In this class 10 is the custom theme, 8, 9
     * and 11 are GIFs, 5 to 7 are animated drawables, and every other value goes to the LED view.
     */
    private int flashType;
    /**
     * True when this type is not the active call flash, so the button sets it; false means the
     * button cancels it or, for a fresh capture of type 10, replaces it.
     */
    private boolean isSetMode;

    /**
     * Must run after setContentView because it looks up views. It reads the intent, sets the
     * button text and mode, starts one preview, wires the three click handlers and starts the
     * answer button animation.
     */
    private void initViews() {
        flashType = getIntent().getIntExtra("select_flash_type", 0);
        fromVideoCapture = getIntent().getBooleanExtra("FROM_VIDEO_CAPTURE", false);
        // The camera row opens a new capture and only shows for the custom type.
        if (flashType == 10) {
            findViewById(R.id.layout_camera).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_camera).setVisibility(View.GONE);
        }

        // Needs both the global switch and a matching stored type. For example, with flash on and
        // stored type 5, flashType 5 gives cancel and flashType 8 gives set; with flash off, every
        // type gives set.
        if (CallFlashSettings.isCallFlashOn() && flashType == CallFlashSettings.getCallFlashType()) {
            // When the custom theme is already active and a new capture has arrived, the button
            // offers replace instead of cancel.
            if (flashType == 10 && fromVideoCapture) {
                findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.call_theme_button_text_replace));
            } else {
                findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.call_theme_button_text_cancel));
            }
            isSetMode = false;
        } else {
            findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.call_theme_button_text_set));
            isSetMode = true;
        }
        flashLedView = getView(FlashLedView.class, R.id.flash_led_view);
        heartView = getView(SwiftReplicateView.class, R.id.flash_heart_view);

        gifView = getView(GifImageView.class, R.id.flash_gif_view);

        customImageView = getView(ImageView.class, R.id.iv_custom);
        customVideoView = getView(CustomVideoView.class, R.id.vv_play);

        // Only one branch runs, and any type not listed here, including the default 0, falls to
        // the LED view.
        if (flashType == 5 || flashType == 6 || flashType == 7) {
            heartView.setVisibility(View.VISIBLE);
            if (flashType == 5) {
                heartView.setAnimView(R.drawable.ic_anim_heart);
            } else if (flashType == 6) {
                heartView.setAnimView(R.drawable.ic_anim_flower);
            } else if (flashType == 7) {
                heartView.setAnimView(R.drawable.ic_anim_kiss);
            }
            heartView.startAnim();
        } else if (flashType == 8) {
            gifView.setVisibility(View.VISIBLE);
            loadGif(8);
        } else if (flashType == 9) {
            gifView.setVisibility(View.VISIBLE);
            loadGif(9);
        } else if (flashType == 11) {
            gifView.setVisibility(View.VISIBLE);
            loadGif(11);
        } else if (flashType == 10) {
            // The image view is shown first; loadCustomTheme swaps to the video view when the path
            // ends in .mp4.
            customImageView.setVisibility(View.VISIBLE);
            loadCustomTheme();
        } else {
            flashLedView.setVisibility(View.VISIBLE);
            flashLedView.setFlashType(flashType);
            flashLedView.startAnim();
        }

        //点击
        findViewById(R.id.layout_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a capture finishes this preview, so it does not stay in the back stack.
                Intent intent = new Intent(CallThemeSelectActivity.this, VideoCaptureActivity.class);
                startActivity(intent);
                finish();
                Analytics.logEvent("CUSTOM_THEME - click - renew");
            }
        });
        findViewById(R.id.layout_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否设置
                if (isSetMode) {
                    Analytics.logEvent("CALL_SHOW - on - select");
                    // The switch and the type are written first. Only types 8 to 11 also write
                    // category, subtheme and source here, so other types leave those keys as they
                    // were.
                    CallFlashSettings.switchCallFlash(true);
                    flashLedView.setFlashType(flashType);
                    CallFlashSettings.setCallFlashType(flashType);
                    if (flashType == 10) {
                        // For the custom theme the previewed path, possibly the camera temp path,
                        // becomes the saved setting path and the call theme's source (category 3).
                        PreferenceHelper.setString("CUSTOM_THEME_CURRENT_SETTING_PATH", customThemePath);
                        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 3);
                        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", UrlMediaTypeHelper.getSubTypeFromUrl(customThemePath));
                        PreferenceHelper.setString("CALL_FLASH_SOURCE", customThemePath);
                        Analytics.logEvent("CUSTOM_THEME - click - set");
                    } else if (flashType == 8 || flashType == 9 || flashType == 11) {
                        // A GIF type becomes the call theme named by its downloaded file (category 1).
                        String gifPath = GifDownloadManager.getInstance().gifLocalPath(flashType);
                        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 1);
                        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", UrlMediaTypeHelper.getSubTypeFromUrl(gifPath));
                        PreferenceHelper.setString("CALL_FLASH_SOURCE", gifPath);
                    }
                    // The result page gets operation 1 for set or replace and 2 for cancel.
                    Intent intent = new Intent(CallThemeSelectActivity.this, CallThemeResultActivity.class);
                    intent.putExtra("KEY_CALL_FROM", "CALL_THEME_SELECT");
                    intent.putExtra("KEY_OP_TYPE", 1);
                    startActivity(intent);
                    // Cleared before finishing; onDestroy clears it again through stopAnimations.
                    clearAnswerAnim();
                    finish();
                    // finish() only schedules teardown, so this write still runs after it.
                    PreferenceHelper.setLong("LAST_CHANGE_CALL_THEME_TIME", System.currentTimeMillis());
                } else {
                    // Replacing keeps call flash on and type 10; it only swaps the saved path
                    // and the call theme's source.
                    if (flashType == 10 && fromVideoCapture) {
                        //切换自定义
                        PreferenceHelper.setString("CUSTOM_THEME_CURRENT_SETTING_PATH", customThemePath);
                        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 3);
                        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", UrlMediaTypeHelper.getSubTypeFromUrl(customThemePath));
                        PreferenceHelper.setString("CALL_FLASH_SOURCE", customThemePath);
                        Intent intent = new Intent(CallThemeSelectActivity.this, CallThemeResultActivity.class);
                        intent.putExtra("KEY_CALL_FROM", "CALL_THEME_SELECT");
                        intent.putExtra("KEY_OP_TYPE", 1);
                        startActivity(intent);
                        clearAnswerAnim();
                        finish();
                        Analytics.logEvent("CUSTOM_THEME - click - replace");
                        PreferenceHelper.setLong("LAST_CHANGE_CALL_THEME_TIME", System.currentTimeMillis());
                    } else {
                        // Cancelling the custom theme also clears its saved path, so a later
                        // preview of type 10 without a capture shows an empty image.
                        if (flashType == 10) {
                            PreferenceHelper.setString("CUSTOM_THEME_CURRENT_SETTING_PATH", null);
                        }
                        // Type 0 is stored before the switch goes off; the category, subtheme and
                        // source keys keep their old values.
                        CallFlashSettings.setCallFlashType(0);
                        Analytics.logEvent("CALL_SHOW - off - select");
                        CallFlashSettings.switchCallFlash(false);
                        Intent intent = new Intent(CallThemeSelectActivity.this, CallThemeResultActivity.class);
                        intent.putExtra("KEY_CALL_FROM", "CALL_THEME_SELECT");
                        intent.putExtra("KEY_OP_TYPE", 2);
                        startActivity(intent);
                        clearAnswerAnim();
                        finish();
                        Analytics.logEvent("CUSTOM_THEME - click - cancel");
                        PreferenceHelper.setLong("LAST_CHANGE_CALL_THEME_TIME", System.currentTimeMillis());
                    }
                }
            }
        });

        findViewById(R.id.layout_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves the same as the system back key.
                onBackPressed();
            }
        });
        startAnswerAnim();
    }

    /**
     * Loads the answer button animation with the application context and starts it on the answer
     * icon; clearAnswerAnim stops it.
     */
    private void startAnswerAnim() {
        Animation anim = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
        findViewById(ImageView.class, R.id.iv_call_answer).startAnimation(anim);
    }

    /**
     * Set only when loadCustomTheme starts a video, so onPause and onResume leave the video view
     * alone for every other preview.
     */
    private boolean videoPlaying = false;

    /**
     * The null check lets this run from onDestroy even if the icon is not found.
     */
    private void clearAnswerAnim() {
        if (findViewById(ImageView.class, R.id.iv_call_answer) != null) {
            findViewById(ImageView.class, R.id.iv_call_answer).clearAnimation();
        }
    }

    /**
     * Called from onDestroy. The LED and drawable previews are null-checked in case initViews
     * never assigned them; the GIF and video views are not touched here.
     */
    private void stopAnimations() {
        clearAnswerAnim();

        if (flashLedView != null) {
            flashLedView.stopAnim();
        }
        if (heartView != null) {
            heartView.stopAnim();
        }
    }

    /**
     * Builds the binder over the whole window with the facebook and admob ids that AdUnitIds gives
     * for 1006, admob type 2 and the banner flag, loads it at once, and stops a click from
     * triggering a refresh.
     */
    private void loadAd() {
        adController = new AdManager(new CallThemeAd(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1006), AdUnitIds.getInstance().getAdmobId(1006), 2, "", true));
        adController.setRefreshWhenClicked(false);
        adController.refreshAD(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_select);
        // initViews runs before loadAd, so the content is in place when the binder attaches to the
        // decor view.
        initViews();
        loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before loadAd assigned the binder.
        if (adController != null) {
            adController.close();
        }
        stopAnimations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a started video that allows pausing is paused, and the position where it stopped is
        // recorded.
        if (videoPlaying && customVideoView.canPause()) {
            customVideoView.pause();
            videoPosition = customVideoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes from the saved position. Before any pause videoPosition is 0, so the first
        // onResume after creation seeks a video that is already playing back to its start.
        if (videoPlaying) {
            customVideoView.seekTo(videoPosition);
            customVideoView.start();
        }
    }

    /**
     * Binder registered under SERVER_KEY_THEME_SELECT; it picks the layouts, and the clickable
     * facebook parts come from ClickableConfig for 1006.
     */
    private class CallThemeAd extends AdViewBinder {
        public CallThemeAd(View rootView, String facebookKey, String admobKey, int admobType, String adxKey, boolean isBanner) {
            super(rootView, facebookKey, admobKey, admobType, adxKey, isBanner, "SERVER_KEY_THEME_SELECT");
        }

        /**
         * The layout depends only on whether the admob ad is an app install ad; adType is not
         * used.
         */
        @Override
        public int getAdmobViewRes(final int adType, boolean isAppInstall) {
            int res;
            if (isAppInstall) {
                res = R.layout.layout_admob_banner_app_install_theme_select;
            } else {
                res = R.layout.layout_admob_banner_content_theme_select;
            }
            return res;
        }

        @Override
        public int getFbViewRes() {
            // loadAd builds this binder with true as its banner argument.
            int res;
            if (isBanner) {
                res = R.layout.layout_facebook_ad_banner_for_theme_select;
            } else {
                res = R.layout.layout_facebook_ad_big_result;
            }
            return res;

        }

        @Override
        public boolean isFacebookIconClickable() {
            // Each facebook ad part (icon, media, text) reads its own clickable flag, so the three
            // can differ.
            return ClickableConfig.getInstance().isIconClickable(1006);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1006);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1006);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }
}
