/*
 * Runs a three-stage first-run guide: a start screen, a theme chooser, and a preview of the chosen
 * theme on a mock incoming-call screen. onCreate shows only the start layout, sends every click to
 * onClick, and registers with EventBus for home-key and main-opened events. Tapping the start
 * action or close button slides the start layout away, fades in the chooser, and then runs a light
 * sweep whose start enables selection through canSelect. Picking a theme either previews it (ids
 * 5, 6, 7) or, for the default option, hands off to MainActivity. From the preview, "use" stores
 * the theme in preferences and opens the result screen. The page field is read only to tag
 * analytics events.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.event.HomeKeyEvent;
import com.altetec.dialer.callsplash.colorphone.event.MainOpenedEvent;
import com.altetec.dialer.callsplash.colorphone.settings.FeatureSwitch;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.view.CircleImageView;
import com.altetec.dialer.callsplash.colorphone.view.FlashLedView;
import com.altetec.dialer.callsplash.colorphone.view.SwiftReplicateView;

import de.greenrobot.event.EventBus;

public class NewUserGuideActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Sub-theme id passed to selectTheme and later written to CALL_FLASH_SUBTHEME; it stays at the
     * int default 0 until a theme is picked.
     */
    private int selectedTheme;
    /**
     * Marks the default/system choice, which skips the preview and opens MainActivity instead.
     */
    private final int noThemeValue = -1;
    /**
     * False until 600 ms after the light sweep starts; theme clicks that arrive earlier fall
     * through onClick without effect.
     */
    private boolean canSelect;

    /**
     * 0--引导页 1--选择页 2--预览页
     */
    private int page = 0;

    /**
     * resetGuide runs before bindClickListeners so the start layout is already the only visible
     * page when clicks become possible; the EventBus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_guide);
        resetGuide();
        bindClickListeners();
        EventBus.getDefault().register(this);
        Analytics.logEvent("NEW_USER_GUIDE - show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check makes unregister run only for an instance that is actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Marks the three flash categories as locked in preferences, then shows only the start page
     * and, within the preview, only the system border.
     */
    private void resetGuide() {

        PreferenceHelper.setBoolean("FLASH_NEON_IS_LOCKED", true);
        PreferenceHelper.setBoolean("FLASH_FESTIVAL_IS_LOCKED", true);
        PreferenceHelper.setBoolean("FLASH_GRADIENT_IS_LOCKED", true);
        findViewById(R.id.layout_start).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_choose).setVisibility(View.GONE);
        findViewById(R.id.layout_pre).setVisibility(View.GONE);

        findViewById(R.id.layout_border_sys).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_border_heart).setVisibility(View.GONE);
        findViewById(R.id.layout_border_rose).setVisibility(View.GONE);
        findViewById(R.id.layout_border_kiss).setVisibility(View.GONE);

    }

    /**
     * page is set to 2 before anything else, so it becomes 2 even on the default path that leaves
     * the activity. Values other than 5, 6, 7 and -1 leave the borders and photo as they were. For
     * example, selectTheme(6) shows the rose border with ico_head_2.
     */
    private void selectTheme(int sTheme) {
        page = 2;
        selectedTheme = sTheme;
        if (selectedTheme == 5) {
            findViewById(R.id.layout_border_sys).setVisibility(View.GONE);
            findViewById(R.id.layout_border_heart).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_border_rose).setVisibility(View.GONE);
            findViewById(R.id.layout_border_kiss).setVisibility(View.GONE);
            findViewById(CircleImageView.class, R.id.iv_call_photo).setImageResource(R.drawable.ico_head_1);
        } else if (selectedTheme == 6) {
            findViewById(R.id.layout_border_sys).setVisibility(View.GONE);
            findViewById(R.id.layout_border_heart).setVisibility(View.GONE);
            findViewById(R.id.layout_border_rose).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_border_kiss).setVisibility(View.GONE);
            findViewById(CircleImageView.class, R.id.iv_call_photo).setImageResource(R.drawable.ico_head_2);
        } else if (selectedTheme == 7) {
            findViewById(R.id.layout_border_sys).setVisibility(View.GONE);
            findViewById(R.id.layout_border_heart).setVisibility(View.GONE);
            findViewById(R.id.layout_border_rose).setVisibility(View.GONE);
            findViewById(R.id.layout_border_kiss).setVisibility(View.VISIBLE);
            findViewById(CircleImageView.class, R.id.iv_call_photo).setImageResource(R.drawable.ico_head_3);
        }else if (selectedTheme == noThemeValue){
            findViewById(R.id.layout_border_sys).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_border_heart).setVisibility(View.GONE);
            findViewById(R.id.layout_border_rose).setVisibility(View.GONE);
            findViewById(R.id.layout_border_kiss).setVisibility(View.GONE);
        }
        // The default choice ends the guide here, and MainActivity is told through the extra to
        // show its no-theme dialog.
        if (selectedTheme == noThemeValue) {
            Intent intent = new Intent(NewUserGuideActivity.this, MainActivity.class);
            intent.putExtra("need_show_no_theme_dialog", true);
            startActivity(intent);
            finish();
            return;
        }

        findViewById(R.id.layout_choose).setVisibility(View.GONE);
        findViewById(R.id.layout_pre).setVisibility(View.VISIBLE);
        // Clearing the four choice listeners stops a second pick from rerunning selectTheme and
        // restarting the preview animations.
        findViewById(R.id.layout_thumb_heart).setOnClickListener(null);
        findViewById(R.id.layout_theme_rose).setOnClickListener(null);
        findViewById(R.id.layout_theme_kiss).setOnClickListener(null);
        findViewById(R.id.layout_theme_sys).setOnClickListener(null);

        // The LED view is hidden and the replicate view is given the animation id that
        // ContactUtils maps from the theme, then shown and started.
        findViewById(FlashLedView.class, R.id.flash_led_view).setVisibility(View.GONE);
        final int animViewId = ContactUtils.getAnimViewId(sTheme);
        findViewById(SwiftReplicateView.class, R.id.flash_heart_view).setAnimView(animViewId);
        findViewById(SwiftReplicateView.class, R.id.flash_heart_view).setVisibility(View.VISIBLE);
        findViewById(SwiftReplicateView.class, R.id.flash_heart_view).startAnim();

        // The pulsing answer button and the bottom light sweep begin together with the flash
        // animation.
        startAnswerAnim();
        animateBotLight();
    }

    /**
     * All ten views share this activity as listener, and onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        findViewById(LinearLayout.class, R.id.layout_more).setOnClickListener(this);
        findViewById(LinearLayout.class, R.id.layout_use).setOnClickListener(this);
        findViewById(R.id.iv_call_hang).setOnClickListener(this);
        findViewById(R.id.iv_call_answer).setOnClickListener(this);
        findViewById(R.id.layout_theme_kiss).setOnClickListener(this);
        findViewById(R.id.layout_thumb_heart).setOnClickListener(this);
        findViewById(R.id.layout_theme_rose).setOnClickListener(this);
        findViewById(R.id.layout_theme_sys).setOnClickListener(this);
        findViewById(R.id.layout_start_action).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * One TranslateAnimation instance drives all three light images. It moves them vertically from
     * one own-height above to two parent-heights down in 1200 ms. With a repeat count of 2 it
     * makes three passes, roughly 3600 ms in all, after which the images become invisible again.
     */
    private void startLightSweep() {
        findViewById(R.id.iv_light_kiss).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_light_heart).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_light_rose).setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 2f);
        anim.setDuration(1200);
        anim.setRepeatCount(2);
        anim.setRepeatMode(Animation.RESTART);
        anim.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.iv_light_kiss).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_light_heart).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_light_rose).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Theme selection is enabled shortly after the sweep starts
                TaskScheduler.schedule(600, new Runnable() {
                    @Override
                    public void run() {
                        canSelect = true;
                    }
                });
            }
        });

        // The same animation object is started on each view, so they sweep in step and share one
        // listener.
        findViewById(R.id.iv_light_kiss).startAnimation(anim);
        findViewById(R.id.iv_light_heart).startAnimation(anim);
        findViewById(R.id.iv_light_rose).startAnimation(anim);
    }

    /**
     * Moves the start layout up by one parent height while fading it from 1 to 0 over 800 ms,
     * accelerating. fillAfter keeps it at the end state until clearAnimation below. Both the start
     * action and the close button call this, so either one reaches the chooser.
     */
    private void transitionToChoose() {
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(anim);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(800);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the start-action listener stops a second tap from replaying the
                // transition.
                findViewById(R.id.layout_start_action).setOnClickListener(null);
                findViewById(R.id.layout_choose).setVisibility(View.VISIBLE);
                // Alpha is set to 0 in the same step as the layout becomes visible, so the chooser
                // does not flash fully opaque before the fade begins.
                findViewById(R.id.layout_choose).setAlpha(0f);
                // The filled-after transform is dropped before the start layout is set to GONE.
                findViewById(LinearLayout.class, R.id.layout_start).clearAnimation();
                findViewById(R.id.layout_start).setVisibility(View.GONE);

                fadeInChooseLayout();
            }
        });
        findViewById(LinearLayout.class, R.id.layout_start).startAnimation(animationSet);
    }

    /**
     * A ValueAnimator from 0 to 1 over 800 ms writes the chooser alpha on each frame and starts
     * the light sweep at the end. Chained with the 800 ms slide-out and the 600 ms delay,
     * selection is enabled about 2.2 s after the tap.
     */
    private void fadeInChooseLayout() {
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                findViewById(LinearLayout.class, R.id.layout_choose).setAlpha(alpha);

            }
        });
        va.addListener(new AnimatorUtils.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startLightSweep();
            }
        });
        va.setDuration(800);
        va.start();

    }

    /**
     * Slides the bottom light horizontally from one own-width left of its position to a full
     * parent-width right, with no vertical movement. Each pass takes 500 ms at linear speed, and
     * three passes take about 1500 ms. The light is visible only while the animation runs.
     */
    private void animateBotLight() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(2);
        anim.setRepeatMode(Animation.RESTART);
        anim.setAnimationListener(new AnimatorUtils.AnimationEndListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.iv_bot_light).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.iv_bot_light).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.iv_bot_light).startAnimation(anim);
    }

    /**
     * The animation is loaded from XML using the application context and runs on the answer button
     * of the mock call screen.
     */
    private void startAnswerAnim() {
        Animation animation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
        findViewById(ImageView.class, R.id.iv_call_answer).startAnimation(animation);
    }

    /**
     * The null check covers the case where the layout has no answer view.
     */
    private void clearAnswerAnim() {
        if (findViewById(ImageView.class, R.id.iv_call_answer) != null) {
            findViewById(ImageView.class, R.id.iv_call_answer).clearAnimation();
        }
    }

    /**
     * super is not called, so back never leaves the guide; it only logs the current page, and page
     * values outside 0–2 log nothing.
     */
    @Override
    public void onBackPressed() {
        switch (page) {
            case 0:
                Analytics.logEvent("NEW_GUIDE - page_0 - backpress");
                break;
            case 1:
                Analytics.logEvent("NEW_GUIDE - page_1 - backpress");
                break;
            case 2:
                Analytics.logEvent("NEW_GUIDE - page_2 - backpress");
                break;
        }
    }

    /**
     * The four theme ids are gated by canSelect and map to sub-themes 5, 6, 7 and -1. The other
     * ids act on any page where their view can be tapped.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_thumb_heart:
                if (canSelect) {
                    Analytics.logEvent("NEW_GUIDE - page_1 - heart");
                    selectTheme(5);
                }
                break;
            case R.id.layout_theme_rose:
                if (canSelect) {
                    Analytics.logEvent("NEW_GUIDE - page_1 - rose");
                    selectTheme(6);
                }
                break;
            case R.id.layout_theme_kiss:
                if (canSelect) {
                    Analytics.logEvent("NEW_GUIDE - page_1 - kiss");
                    selectTheme(7);
                }
                break;
            case R.id.layout_theme_sys:
                if (canSelect) {
                    Analytics.logEvent("NEW_GUIDE - page_1 - default");
                    selectTheme(noThemeValue);
                }
                break;
            // The result activity is started first, then call flash is turned on with category 2
            // and the chosen sub-theme. The flash and answer animations are stopped before the
            // guide finishes.
            case R.id.layout_use:
                Analytics.logEvent("GUIDE - button - use");
                Analytics.logEvent("NEW_GUIDE - page_2 - use");
                intent = new Intent(NewUserGuideActivity.this, CallThemeResultActivity.class);
                intent.putExtra("KEY_CALL_FROM", "NEW_USER_GUIDE");
                intent.putExtra("KEY_OP_TYPE", 1);
                startActivity(intent);
                PreferenceHelper.setBoolean("call_flash_on", true);
                PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 2);
                PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", selectedTheme);

                findViewById(SwiftReplicateView.class, R.id.flash_heart_view).stopAnim();
                clearAnswerAnim();
                finish();
                break;
            case R.id.layout_more:
                Analytics.logEvent("GUIDE - button - more");
                Analytics.logEvent("NEW_GUIDE - page_2 - more");
                startActivity(new Intent(NewUserGuideActivity.this, MainActivity.class));
                finish();
                break;
            // The mock hang and answer buttons only record the tap.
            case R.id.iv_call_hang:
                Analytics.logEvent("NEW_GUIDE - page_2 - hang");
                break;
            case R.id.iv_call_answer:
                Analytics.logEvent("NEW_GUIDE - page_2 - answer");
                break;
            // Only this path moves page to 1 and turns on feature switch 101 before the chooser
            // appears.
            case R.id.layout_start_action:
                Analytics.logEvent("CALL_END_NEW_USER_GUIDE - enable");
                page = 1;
                FeatureSwitch.setOn(101);
                transitionToChoose();
                break;
            // Close reaches the chooser the same way, but page stays 0 and the feature switch is
            // left unchanged.
            case R.id.iv_close:
                transitionToChoose();
                Analytics.logEvent("CALL_END_NEW_USER_GUIDE - close");
                break;
            default:
        }
    }

    /**
     * EventBus delivers this on the main thread. Long presses are ignored, and short presses are
     * tagged with the page that was showing.
     */
    public void onEventMainThread(HomeKeyEvent event) {
        if (!event.longPress) {
            if (page == 0) {
                Analytics.logEvent("NEW_GUIDE - page_0 - home");
            } else if (page == 1) {
                Analytics.logEvent("NEW_GUIDE - page_1 - home");
            } else if (page == 2) {
                Analytics.logEvent("NEW_GUIDE - page_2 - home");
            }
        }
    }

    /**
     * Any MainOpenedEvent closes the guide unless it is already finishing.
     */
    public void onEventMainThread(MainOpenedEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }

}
