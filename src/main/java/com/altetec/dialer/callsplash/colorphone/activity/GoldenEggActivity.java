/*
 * Plays a dandelion animation while a native ad loads, then swaps it for the ad card once the ad
 * is ready and at least four seconds have passed since onCreate. The card grows from, and later
 * shrinks back toward, a pivot derived from the TARGET_X and TARGET_Y intent extras. The shrink
 * animation ends by finishing the activity, and it is started by the exit button, by back while
 * the card is visible, or by returning after an ad click. startTime, adClicked and exiting carry
 * this state between the ad callbacks and the UI handlers.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.view.FlyDandelionView;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoldenEggActivity extends BaseActivity {
    AdManager adLoader;
    /**
     * Set in onAdClicked and checked in onResume, so returning from wherever an ad click led
     * closes this screen through the exit animation.
     */
    AtomicBoolean adClicked = new AtomicBoolean(false);
    long startTime;
    FlyDandelionView dandelionView;

    /**
     * Set when the exit animation starts. A second back press during it then falls through to the
     * default handling instead of restarting the animation.
     */
    boolean exiting = false;
    int targetX;
    int targetY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golden_egg);

        dandelionView = findViewById(FlyDandelionView.class, R.id.fly_dandelion);
        loadAd();
        startDandelion();
        startTime = System.currentTimeMillis();

        findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playExitAnimation();
            }
        });

        targetX = getIntent().getIntExtra("TARGET_X", 0);
        targetY = getIntent().getIntExtra("TARGET_Y", 0);
    }

    private float getTargetXRatio() {
        // Turns the absolute x into a fraction of screen width, used as a self-relative pivot. A
        // value of 0 counts as no extra and falls back to 0.75. For example, targetX 540 on a
        // 1080-pixel-wide screen gives 0.5.
        return targetX != 0 ? targetX / (float) ScreenUtils.getScreenWidth() : 0.75f;
    }

    private float getTargetYRatio() {
        // Same rule for y, with a 0.6 fallback. For example, targetY 960 on a 1920-pixel-high
        // screen gives 0.5.
        return targetY != 0 ? targetY / (float) ScreenUtils.getScreenHeight() : 0.6f;
    }

    private void playExitAnimation() {
        exiting = true;
        ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, getTargetXRatio(), Animation.RELATIVE_TO_SELF, getTargetYRatio());
        // fillAfter holds the card at scale 0 until finish() runs, so it does not jump back to
        // full size at the end.
        anim.setFillAfter(true);
        anim.setDuration(1000);
        anim.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });

        findViewById(R.id.layout_ad).startAnimation(anim);
    }

    private void startDandelion() {
        dandelionView.startAnimation();
    }

    private void stopDandelion() {
        dandelionView.stopAnimation(true);
    }

    private void hideDandelion() {
        stopDandelion();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.common_shrink_anim);
        animation.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dandelionView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.fly_dandelion).startAnimation(animation);
    }


    private void showAdView() {
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, getTargetXRatio(), Animation.RELATIVE_TO_SELF, getTargetYRatio());
        anim.setFillAfter(true);
        anim.setDuration(1000);
        anim.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The card becomes VISIBLE only when the grow animation ends. Until then,
                // onBackPressed does not intercept back.
                findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.layout_ad).startAnimation(anim);
    }

    private void revealAd() {
        hideDandelion();
        showAdView();
    }

    private void loadAd() {
        // The loader is built once per activity, and later calls only refresh it. Because
        // refresh-on-click is turned off, a click leads to the exit in onResume instead of a new
        // ad.
        if (adLoader == null) {
            adLoader = new AdManager(new GoldenEggAdLoader(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1002),
                    AdUnitIds.getInstance().getAdmobId(1002),
                    2, "", false));
            adLoader.setRefreshWhenClicked(false);
        }
        adLoader.refreshAD(true);
    }

    @Override
    public void onBackPressed() {
        // Back while the ad card is visible and no exit is running plays the shrink animation,
        // whose end calls finish(). In every other case back behaves as usual.
        if (findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE && !exiting) {
            playExitAnimation();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adClicked.get()) {
            playExitAnimation();
        }
    }

    private class GoldenEggAdLoader extends AdViewBinder {
        public GoldenEggAdLoader(View rootView, String fbKey, String admobKey, int admobType, String adxKey, boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, isBanner, "SERVER_KEY_GOLDEN_EGG");
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstall) {
            return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_golden_egg : R.layout.layout_admob_advanced_content_ad_golden_egg;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_golden_egg;
        }

        @Override
        public boolean hideIconViewWhenNone() {
            return false;
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1002);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1002);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1002);
        }

        @Override
        public void onAdClicked(String provider) {
            adClicked.set(true);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            final long timeThreshold = 4000;
            // Keeps the dandelion up for at least 4000 ms after onCreate. An ad loaded at 1500 ms
            // waits 2500 ms more. One loaded at 5000 ms gives -1000 and is revealed at once.
            long waitingTime = timeThreshold - (System.currentTimeMillis() - startTime);
            if (waitingTime < 0) {
                revealAd();
            } else {
                TaskScheduler.scheduleTaskOnUiThread(waitingTime, new Runnable() {
                    @Override
                    public void run() {
                        revealAd();
                    }
                });
            }
        }
    }
}
