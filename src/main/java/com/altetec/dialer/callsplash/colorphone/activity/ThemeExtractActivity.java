/*
 * Shows a progress screen while a call theme is unlocked, has its gif downloaded, or both, and
 * then shows the outcome with a retry or preview action. Intent extras pick one of three flows.
 * Each flow schedules a timeout task on the UI thread and starts icon, wave and percentage
 * animations that last as long as that timeout; the two download-capable flows also request the
 * gif. A ThemeDownloadEvent from EventBus only records the outcome in resultState, which the
 * timeout task reads before it plays a shrink-then-grow transition that swaps the views. onDestroy
 * unregisters from the bus and cancels every pending timeout task.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.event.SlotState;
import com.altetec.dialer.callsplash.colorphone.event.ThemeDownloadEvent;
import com.altetec.dialer.callsplash.colorphone.manager.GifDownloadManager;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.NumberHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.view.wave.WaveView;

import de.greenrobot.event.EventBus;

public class ThemeExtractActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the KEY_UNLOCKING_THEME extra, 0 when absent; it selects the gif to download, goes
     * into the posted SlotState and is handed to the preview screen.
     */
    private int themeId;
    /**
     * Together with needDownloadGif, this is read only in readExtras to derive startMode.
     */
    private boolean needUnlock;
    private boolean needDownloadGif;

    private ImageView keyImage;
    private ImageView downloadImage;
    private TextView statusText;
    private WaveView waveView;

    /**
     * Created on the first initAd call and reused by any later call, which only refreshes it.
     */
    private AdManager adController;

    //0 pending, 1 gif download failed, 2 gif download succeeded
    private int resultState;
    /**
     * These two values serve both as layout states for updateState and updateStatusMargin and as
     * resultState codes: onEventMainThread stores stateUnlock for a failed download and
     * stateDownload for a successful one.
     */
    private final int stateUnlock = 1;
    private final int stateDownload = 2;

    /**
     * Set by startPercentAnimation and cleared before a result is shown. Once it is false, the
     * still-running percent animator stops writing to statusText, so it cannot overwrite the
     * result text.
     */
    private boolean percentRunning = false;

    //1 unlock, 4 download, 5 unlock and download
    private int startMode;

    /**
     * These wrappers route a result to its transition. A failure ends on a retry button and a
     * success ends on the preview button.
     */
    private void showUnlockFailure() {
        onUnlockResult(false);
    }

    private void showDownloadFailure() {
        onDownloadResult(false);
    }

    private void showDownloadSuccess() {
        onDownloadResult(true);
    }

    /**
     * Builds the ad binder on the decor view with the ids for 1007, admob type 2, an empty adx key
     * and no banner, then asks for a refresh on every call.
     */
    private void initAd() {
        if (adController == null) {
            adController = new AdManager(new UnlockAdView(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1007),
                    AdUnitIds.getInstance().getAdmobId(1007), 2, "", false));
            adController.setRefreshWhenClicked(false);
        }

        adController.refreshAD(true);
    }

    /**
     * Maps the extras to startMode. For example, NEED_UNLOCK=true with need_download_gif=true
     * gives 5, NEED_UNLOCK=true alone gives 1, and NEED_UNLOCK=false gives 4 whatever
     * need_download_gif says.
     */
    private void readExtras() {
        needUnlock = getIntent().getBooleanExtra("NEED_UNLOCK", false);
        needDownloadGif = getIntent().getBooleanExtra("need_download_gif", false);
        themeId = getIntent().getIntExtra("KEY_UNLOCKING_THEME", 0);

        if (needUnlock) {//need unlock
            startMode = 1;
            if (needDownloadGif) {
                startMode = 5;
            }
        } else {//need download
            startMode = 4;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_extract);
        // Views are bound and extras read before startByMode, because the flows use keyImage,
        // downloadImage, statusText and startMode straight away.
        bindViews();
        readExtras();
        // Registered before the flow starts, so a download that ends at once is still seen.
        EventBus.getDefault().register(this);
        startByMode();
        initAd();
    }

    /**
     * The 10 s delay equals the length of the unlock animations, so the result appears as the wave
     * reaches 100.
     */
    private void scheduleUnlockTimeout() {
        TaskScheduler.scheduleTaskOnUiThread(10 * 1000, unlockTimeoutTask);
    }

    /**
     * All four clickable layouts share this activity as listener and are told apart in onClick by
     * view id.
     */
    private void bindViews() {
        keyImage = findViewById(R.id.iv_key);
        downloadImage = findViewById(R.id.iv_download);

        statusText = findViewById(R.id.tv_status);
        waveView = findViewById(WaveView.class, R.id.layout_wave_view);
        findViewById(R.id.layout_action_preview).setOnClickListener(this);
        findViewById(R.id.layout_download_retry).setOnClickListener(this);
        findViewById(R.id.layout_unlock_retry).setOnClickListener(this);
        findViewById(R.id.layout_back_arrow).setOnClickListener(this);
    }

    /**
     * Only the top margin changes: 24dp for stateDownload, 16dp for stateUnlock, and 0 for any
     * other value. The other margins are kept from the current params.
     */
    private void updateStatusMargin(int state) {

        if (statusText == null) return;
        LinearLayout.LayoutParams statusParams =
                (LinearLayout.LayoutParams) statusText.getLayoutParams();
        int topMargin = 0;
        if (state == stateDownload) {
            topMargin = ScreenUtils.dp2Px(24);
        }
        else if (state == stateUnlock) {
            topMargin = ScreenUtils.dp2Px(16);
        }
        statusParams.setMargins(statusParams.leftMargin, topMargin,
                statusParams.rightMargin, statusParams.bottomMargin);

        statusText.setLayoutParams(statusParams);
    }

    /**
     * Called from the icon animations' start listeners, this shows the icon set for the given
     * state. It is the step that makes iv_key or iv_download visible, since the show*State methods
     * do not.
     */
    private void updateState(final int state) {

        updateStatusMargin(state);

        if (stateDownload == state) {
            findViewById(R.id.iv_ok).setVisibility(View.GONE);
            findViewById(R.id.iv_lock_half).setVisibility(View.GONE);
            findViewById(R.id.iv_lock).setVisibility(View.GONE);
            findViewById(R.id.iv_key).setVisibility(View.GONE);
            findViewById(R.id.iv_download).setVisibility(View.VISIBLE);

            findViewById(TextView.class, R.id.tv_status).setText
                    (ResourceUtils.getString(R.string.theme_status_is_download));
            findViewById(TextView.class, R.id.tv_desc).setText
                    (ResourceUtils.getString(R.string.theme_download_decs_bot));
        }
        else if (stateUnlock == state) {
            findViewById(R.id.iv_ok).setVisibility(View.GONE);
            findViewById(R.id.iv_lock_half).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_key).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_download).setVisibility(View.GONE);

            findViewById(TextView.class, R.id.tv_status).setText
                    (ResourceUtils.getString(R.string.desc_is_unlocking));
            findViewById(TextView.class, R.id.tv_desc).setText
                    (ResourceUtils.getString(R.string.theme_unlock_desc_bot));

        }
    }

    /**
     * The wave's progress climbs from 0 to 100 over duration milliseconds. Both wave colours are
     * set again on every frame along with the progress.
     */
    private void startProgressWave(long duration) {

        waveView.onVisibleChanged(View.VISIBLE);
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentProgress = (int) valueAnimator.getAnimatedValue();
                waveView.setProgress(currentProgress);

                waveView.setAboveWaveColor(ResourceUtils.getColor(R.color.color_FF00A2FF));
                waveView.setBlowWaveColor(ResourceUtils.getColor(R.color.color_FF115581));
            }
        });
        progressAnimator.start();
    }

    /**
     * For now this only plays the transition. Posting the SlotState is left to showUnlockSuccess.
     */
    private void onUnlockResult(boolean result) {
        playUnlockResultAnimation(result);
    }

    /**
     * Success is the only unlock path that posts a SlotState. It is reached from the unlock-only
     * timeout and from a retry flow whose download succeeded.
     */
    private void showUnlockSuccess() {

        onUnlockResult(true);

        SlotState slotState = new SlotState(themeId, false);
        EventBus.getDefault().post(slotState);
    }

    private void clearKeyAnimation() {
        keyImage.clearAnimation();
    }

    /**
     * Fills the wave, hides it and restores the background circle that the show*State methods hid
     * before the animations.
     */
    private void resetProgress() {
        waveView.setProgress(100);
        waveView.onVisibleChanged(View.GONE);
        setVisible(R.id.iv_big_image_bg);
    }

    /**
     * Stops the key, wave and percent updates before an unlock result is shown. The download icon
     * is stopped by resetDownloadState instead.
     */
    private void resetAll() {
        clearKeyAnimation();
        resetProgress();
        clearPercentFlag();
    }

    /**
     * Hides any check mark, fork or action button left from an earlier result, so a retry begins
     * from the same screen as a first run.
     */
    private void showUnlockingState() {
        setGone(R.id.iv_ok);
        setGone(R.id.iv_fork);
        setGone(R.id.iv_big_image_bg);
        setVisible(R.id.iv_lock_half);
        setVisible(R.id.iv_lock);
        setText(R.id.tv_status, R.string.desc_is_unlocking);
        setText(R.id.tv_desc, R.string.theme_unlock_desc_bot);
        setGone(R.id.layout_action_preview);
        setGone(R.id.layout_download_retry);
        setGone(R.id.layout_unlock_retry);
    }

    /**
     * This is the download counterpart of showUnlockingState. The lock icons are hidden here, and
     * the download icon appears once its animation starts.
     */
    private void showDownloadingState() {
        setGone(R.id.iv_ok);
        setGone(R.id.iv_lock_half);
        setGone(R.id.iv_lock);
        setGone(R.id.iv_fork);
        setGone(R.id.iv_big_image_bg);
        setText(R.id.tv_status, R.string.theme_status_is_download);
        setText(R.id.tv_desc, R.string.theme_download_decs_bot);
        setGone(R.id.layout_action_preview);
        setGone(R.id.layout_download_retry);
        setGone(R.id.layout_unlock_retry);
    }

    /**
     * Shrinks and fades the big image and the bottom description to zero over 500 ms. The views
     * are swapped for the result while they are invisible, then grown back over 1000 ms, which
     * takes 1.5 s in all.
     */
    private void playUnlockResultAnimation(final boolean result) {
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1f, 0f);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float percent = (float) valueAnimator.getAnimatedValue();
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleX(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleY(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setAlpha(percent);

                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleX(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleY(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setAlpha(percent);
            }
        });

        final ValueAnimator growAnimator = ValueAnimator.ofFloat(0, 1);
        growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float percent = (float) valueAnimator.getAnimatedValue();
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleX(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleY(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setAlpha(percent);

                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleX(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleY(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setAlpha(percent);
            }
        });
        growAnimator.setDuration(1000L);

        shrinkAnimator.addListener(new AnimatorUtils.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // On success, a check mark replaces the lock and key, a congratulation text is
                // shown and only the preview button is offered.
                if (result) {
                    findViewById(R.id.iv_ok).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_lock_half).setVisibility(View.GONE);
                    findViewById(R.id.iv_lock).setVisibility(View.GONE);
                    findViewById(R.id.iv_key).setVisibility(View.GONE);

                    findViewById(TextView.class, R.id.tv_status).setText
                            (ResourceUtils.getString(R.string.theme_unlock_success));
                    findViewById(TextView.class, R.id.tv_desc).setText
                            (ResourceUtils.getString(R.string.theme_get_congratulation));
                    findViewById(LinearLayout.class, R.id.layout_action_preview).setVisibility(View.VISIBLE);
                    findViewById(LinearLayout.class, R.id.layout_download_retry).setVisibility(View.GONE);
                    findViewById(LinearLayout.class, R.id.layout_unlock_retry).setVisibility(View.GONE);

                }
                else {

                    // On failure, the lock icons give way to the fail icon on a white circle, and
                    // only the unlock retry button is shown, so a tap leads to retryUnlock.
                    findViewById(R.id.iv_lock_half).setVisibility(View.GONE);
                    findViewById(R.id.iv_lock).setVisibility(View.GONE);
                    findViewById(R.id.iv_key).setVisibility(View.GONE);

                    findViewById(ImageView.class, R.id.iv_fork).setVisibility(View.VISIBLE);

                    findViewById(ImageView.class, R.id.iv_big_image_bg).
                            setImageResource(R.drawable.circle_white_bg);

                    findViewById(ImageView.class, R.id.iv_fork).
                            setImageResource(R.drawable.ico_theme_download_fail);

                    findViewById(TextView.class, R.id.tv_status).setText(ResourceUtils.getString(R.string.desc_unlock_fail));
                    findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.theme_download_unlock_fail_prompt_desc));

                    // The shared action label is set to the retry text in this branch.
                    findViewById(TextView.class, R.id.tv_action).setText
                            (ResourceUtils.getString(R.string.text_retry_upper));
                    findViewById(LinearLayout.class, R.id.layout_unlock_retry).setVisibility(View.VISIBLE);
                    findViewById(LinearLayout.class, R.id.layout_download_retry).setVisibility(View.GONE);
                    findViewById(LinearLayout.class, R.id.layout_action_preview).setVisibility(View.GONE);
                }
                // Growing starts only after the swap, so the new content appears as it scales up.
                growAnimator.start();
            }
        });

        shrinkAnimator.setDuration(500L);
        shrinkAnimator.start();

    }

    private void onDownloadResult(boolean result) {
        playDownloadResultAnimation(result);
    }

    /**
     * The unlock-only flow has no download to wait for, so reaching the timeout always counts as
     * success and resultState is not read.
     */
    private void onUnlockTimeout() {
        resetAll();
        showUnlockSuccess();
    }

    /**
     * Kept in a field so onDestroy can remove the same instance it scheduled.
     */
    private Runnable unlockTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onUnlockTimeout();
        }
    };

    /**
     * This has the same timing and structure as playUnlockResultAnimation. It differs in the
     * download icon, the texts and which retry button the failure branch shows.
     */
    private void playDownloadResultAnimation(final boolean result) {
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1f, 0f);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float percent = (float) valueAnimator.getAnimatedValue();
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleX(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleY(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setAlpha(percent);

                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleX(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleY(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setAlpha(percent);
            }
        });

        final ValueAnimator growAnimator = ValueAnimator.ofFloat(0, 1);
        growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float percent = (float) valueAnimator.getAnimatedValue();
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleX(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setScaleY(percent);
                findViewById(RelativeLayout.class, R.id.iv_big_image).setAlpha(percent);

                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleX(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setScaleY(percent);
                findViewById(LinearLayout.class, R.id.layout_bot_desc).setAlpha(percent);
            }
        });
        growAnimator.setDuration(1000L);

        shrinkAnimator.addListener(new AnimatorUtils.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // On success, a check mark replaces the download icon and the preview button is
                // shown.
                if (result) {
                    findViewById(R.id.iv_ok).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_download).setVisibility(View.GONE);

                    findViewById(TextView.class, R.id.tv_status).setText
                            (ResourceUtils.getString(R.string.theme_download_ok));
                    findViewById(TextView.class, R.id.tv_desc).setText
                            (ResourceUtils.getString(R.string.theme_get_congratulation));
                    findViewById(LinearLayout.class, R.id.layout_action_preview).setVisibility(View.VISIBLE);
                    findViewById(LinearLayout.class, R.id.layout_download_retry).setVisibility(View.GONE);
                    findViewById(LinearLayout.class, R.id.layout_unlock_retry).setVisibility(View.GONE);

                }
                else {

                    // On failure, the download retry button is shown, so a tap leads to
                    // retryDownload rather than retryUnlock.
                    findViewById(R.id.iv_download).setVisibility(View.GONE);

                    findViewById(ImageView.class, R.id.iv_fork).setVisibility(View.VISIBLE);

                    findViewById(ImageView.class, R.id.iv_big_image_bg).
                            setImageResource(R.drawable.circle_white_bg);

                    findViewById(ImageView.class, R.id.iv_fork).
                            setImageResource(R.drawable.ico_theme_download_fail);


                    findViewById(TextView.class, R.id.tv_status).setText(ResourceUtils.getString(R.string.theme_download_fail));
                    findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.theme_download_unlock_fail_prompt_desc));
                    findViewById(TextView.class, R.id.tv_action).setText
                            (ResourceUtils.getString(R.string.text_retry_upper));
                    findViewById(LinearLayout.class, R.id.layout_download_retry).setVisibility(View.VISIBLE);
                    findViewById(LinearLayout.class, R.id.layout_action_preview).setVisibility(View.GONE);
                    findViewById(LinearLayout.class, R.id.layout_unlock_retry).setVisibility(View.GONE);

                }
                growAnimator.start();
            }
        });

        shrinkAnimator.setDuration(500L);
        shrinkAnimator.start();

    }

    /**
     * The animator itself is not stopped; only its writes to statusText are.
     */
    private void clearPercentFlag() {
        percentRunning = false;
    }

    /**
     * Writes the formatted percentage from 0 to 100 into statusText over duration milliseconds.
     * This replaces the status text that updateState set when the icon animation started.
     */
    private void startPercentAnimation(long duration) {

        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(duration);
        percentRunning = true;
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentProgress = (int) valueAnimator.getAnimatedValue();
                // After a reset clears the flag, later frames are dropped, so a frame that lands
                // after the timeout cannot overwrite the result text.
                if (percentRunning) {
                    statusText.setText(NumberHelper.formatPercentage(currentProgress));
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * The 15 s delay equals the length of the download animations.
     */
    private void scheduleDownloadTimeout() {
        TaskScheduler.scheduleTaskOnUiThread(15 * 1000, downloadTimeoutTask);
    }

    /**
     * Only a recorded success counts. If resultState is 2 the success is shown; if it is 0 (no
     * event yet) or 1 (failure event), the failure is shown.
     */
    private void onDownloadTimeout() {
        resetDownloadState();
        if (resultState == stateDownload) {
            showDownloadSuccess();
            return;
        }
        showDownloadFailure();
    }

    private Runnable downloadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onDownloadTimeout();
        }
    };

    private Runnable retryTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onRetryTimeout();
        }
    };

    /**
     * Mode 5 (unlock plus download) takes the retry flow; modes 1 and 4 map to their own flows.
     */
    private void startByMode() {
        if (startMode == 1) {
            startUnlockFlow();
        }
        else if (startMode == 4) {
            startDownloadFlow();
        }
        else {
            startRetryFlow();
        }
    }

    /**
     * No gif is requested here, and the result is fixed as success once the timeout fires.
     */
    private void startUnlockFlow() {
        scheduleUnlockTimeout();
        showUnlockingState();
        startUnlockAnimations();

    }

    /**
     * resultState is cleared before the request, so only an event from this request can turn the
     * outcome into success.
     */
    private void startDownloadFlow() {
        resultState = 0;
        scheduleDownloadTimeout();
        startDownloadAnimations();
        showDownloadingState();
        requestGif();
    }

    /**
     * After a failure event (resultState 1), the state is cleared and the gif is requested again.
     * After a pending (0) or successful (2) state, only the timer and animations restart, with no
     * new request, so an event that arrives later is still counted.
     */
    private void retryDownload() {
        if (resultState != 0 && resultState != stateDownload) {
            resultState = 0;
            scheduleDownloadTimeout();
            showDownloadingState();
            startDownloadAnimations();
            requestGif();
        }
        else {
            scheduleDownloadTimeout();
            showDownloadingState();
            startDownloadAnimations();
        }
    }

    /**
     * Shows the unlock visuals while the gif downloads. The outcome is decided by the download
     * result read in onRetryTimeout, with a 10 s limit.
     */
    private void startRetryFlow() {
        resultState = 0;
        scheduleRetryTimeout();
        showUnlockingState();
        startUnlockAnimations();
        requestGif();
    }

    /**
     * Uses the same re-request rule as retryDownload: a new gif request is made only after a
     * recorded failure.
     */
    private void retryUnlock() {
        if (resultState != 0 && resultState != stateDownload) {
            resultState = 0;
            scheduleRetryTimeout();
            showUnlockingState();
            startUnlockAnimations();
            requestGif();
        }
        else {
            scheduleRetryTimeout();
            showUnlockingState();
            startUnlockAnimations();
        }
    }

    /**
     * Turns themeId into a file name through GifDownloadManager and starts the download. Its
     * outcome arrives later as a ThemeDownloadEvent.
     */
    private void requestGif() {
        String fileName = GifDownloadManager.getInstance().gifType2Uri(themeId);
        GifDownloadManager.getInstance().downloadGif(fileName);
    }

    /**
     * All three animations last 10 s, matching the unlock and retry timeouts.
     */
    private void startUnlockAnimations() {
        startUnlockIconAnimation();
        startProgressWave(10 * 1000);
        startPercentAnimation(10 * 1000);
    }

    /**
     * Plays theme_unlock_anim on the key icon until clearKeyAnimation stops it.
     */
    private void startUnlockIconAnimation() {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.theme_unlock_anim);
        anim.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The unlock layout is applied when the animation starts, which makes the key and
                // lock icons visible.
                updateState(stateUnlock);
            }
        });
        keyImage.startAnimation(anim);

    }

    /**
     * This is the download counterpart of resetAll. It stops the bouncing download icon instead of
     * the key.
     */
    private void resetDownloadState() {
        clearDownloadAnimation();
        clearPercentFlag();
        resetProgress();
    }

    private void clearDownloadAnimation() {
        downloadImage.clearAnimation();
    }

    /**
     * All three animations last 15 s, matching the download timeout.
     */
    private void startDownloadAnimations() {
        startDownloadIconAnimation();
        startProgressWave(15 * 1000);
        startPercentAnimation(15 * 1000);
    }

    /**
     * Moves the icon vertically from -40 px to +40 px in absolute pixels with no horizontal shift,
     * taking 1 s each way. The motion reverses forever until clearDownloadAnimation stops it.
     */
    private void startDownloadIconAnimation() {
        TranslateAnimation bounceAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, -40.0f + 0.0f,
                Animation.ABSOLUTE, 40.0f + 0.0f);

        bounceAnimation.setDuration(1000);
        bounceAnimation.setRepeatMode(Animation.REVERSE);
        bounceAnimation.setInterpolator(new AccelerateInterpolator());
        bounceAnimation.setRepeatCount(Animation.INFINITE);
        bounceAnimation.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The download layout is applied when the bounce starts, which makes the download
                // icon visible.
                updateState(stateDownload);
            }
        });
        downloadImage.startAnimation(bounceAnimation);

    }

    /**
     * Succeeds only if a success event was recorded (resultState 2). Both pending and failed
     * states lead to the unlock failure screen with its retry button.
     */
    private void onRetryTimeout() {
        resetAll();
        if (resultState == stateDownload) {
            showUnlockSuccess();
            return;
        }
        showUnlockFailure();
    }

    /**
     * The retry flow shares the 10 s unlock length.
     */
    private void scheduleRetryTimeout() {
        TaskScheduler.scheduleTaskOnUiThread(10 * 1000, retryTimeoutTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_unlock_retry:
                retryUnlock();
                break;
            case R.id.layout_download_retry:
                retryDownload();
                break;
            case R.id.layout_back_arrow:
                onBackPressed();
                break;
            // Opens the theme selection screen with themeId as select_flash_type and finishes, so
            // pressing back does not return to this result screen.
            case R.id.layout_action_preview:

                Intent intent = new Intent(this, CallThemeSelectActivity.class);
                intent.putExtra("select_flash_type", themeId);
                this.startActivity(intent);
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread by its method name. It only stores the outcome: any
     * tag other than TAG_SUCCESS counts as failure, and a later event overwrites an earlier one.
     */
    public void onEventMainThread(ThemeDownloadEvent event) {
        if (event.tag == ThemeDownloadEvent.TAG_SUCCESS) {
            resultState = stateDownload;
        } else {
            resultState = stateUnlock;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling all three tasks keeps a timeout from firing after destroy and touching views
        // or posting a SlotState.
        TaskScheduler.removeScheduledTaskOnUiThread(unlockTimeoutTask);
        TaskScheduler.removeScheduledTaskOnUiThread(downloadTimeoutTask);
        TaskScheduler.removeScheduledTaskOnUiThread(retryTimeoutTask);
    }

    /**
     * Binds the ad under the SERVER_KEY_THEME_UNLOCK key, supplying this screen's large layouts
     * and the clickability settings stored for 1007.
     */
    private class UnlockAdView extends AdViewBinder {

        public UnlockAdView(View rootView, String fbKey, String admobKey, int admobType, String adxKey, boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, isBanner, "SERVER_KEY_THEME_UNLOCK");
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstallAd) {
            return isAppInstallAd ? R.layout.layout_admob_advanced_app_install_ad_big :
                    R.layout.layout_admob_advanced_content_ad_big;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big;
        }

        @Override
        public void onAdClicked(String adType) {
        }

        /**
         * These three methods read their clickability from ClickableConfig for the same 1007 value
         * used in initAd.
         */
        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1007);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1007);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1007);
        }

        /**
         * Once the ad loads, a close button is shown if the layout has one; tapping it hides the
         * whole ad layout.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            View closeView = ThemeExtractActivity.this.getView(R.id.iv_ad_close);
            //If Close Btn
            if (closeView != null) {
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View adLayout = ThemeExtractActivity.this.getView(R.id.layout_ad_view);
                        adLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
