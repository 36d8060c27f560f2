/*
 * Shows a full-screen preview of the call flash effect together with the animated answer button.
 * onCreate sets up the window, inflates the layout, then binds the three views and starts the
 * flash and answer-button animations. The stored flash type from CallFlashSettings decides whether
 * the heart view or the LED view runs. onDestroy reads that type again to decide which of the two
 * views to stop. Back and the close layout both just finish the activity.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;
import com.altetec.dialer.callsplash.colorphone.view.FlashLedView;
import com.altetec.dialer.callsplash.colorphone.view.SwiftReplicateView;

public class CallFlashPreviewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar and low-profile dims the system bars; both are applied
        // to the window before the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_call_flash_preview);
        bindAnimatedViews();
        setListeners();
    }

    /**
     * Binds the three animated views and starts their animations, so it must run after
     * setContentView.
     */
    private void bindAnimatedViews() {
        // These fields stay null until this runs, which is why the stop methods check them for
        // null.
        flashLedView = findViewById(R.id.flash_led_view);
        flashHeartView = findViewById(R.id.flash_heart_view);
        answerButton = findViewById(R.id.iv_call_answer);
        startAnimations();
    }

    private void setListeners() {
        findViewById(R.id.layout_close).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_close:
                onFinish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimations();
    }

    public void onFinish() {
        finish();
    }

    private void startAnimations() {
        startFlashAnim();
        startAnswerAnim();
    }

    private void stopAnimations() {
        stopFlashAnim();
        stopAnswerAnim();
    }

    private void startFlashAnim() {
        int type = CallFlashSettings.getCallFlashType();
        // type 5 uses the heart view instead of the LED flash view
        if (type == 5) {
            // Only one flash view is visible at a time; the other is hidden with INVISIBLE, so it
            // still keeps its place in the layout.
            flashLedView.setVisibility(View.INVISIBLE);
            flashHeartView.setVisibility(View.VISIBLE);
            flashHeartView.startAnim();
        } else {
            flashHeartView.setVisibility(View.INVISIBLE);
            flashLedView.setFlashType(type);
            // The LED view is given the type and stopped before it is started, so each start
            // follows a stop.
            flashLedView.stopAnim();
            flashLedView.startAnim();
        }
    }

    private void stopFlashAnim() {
        // The type is read again here rather than remembered, so this stops whichever view matches
        // the setting current at destroy time.
        if (CallFlashSettings.getCallFlashType() == 5) {
            if (flashHeartView != null) {
                flashHeartView.stopAnim();
            }
        } else {
            if (flashLedView != null) {
                flashLedView.stopAnim();
            }
        }
    }

    private void startAnswerAnim() {
        // The animation is loaded through the application context, not through this activity.
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(),
                R.anim.answer_button_anim);
        answerButton.startAnimation(zoomOutAnimation);
    }

    private void stopAnswerAnim() {
        if (answerButton != null) {
            answerButton.clearAnimation();
        }
    }

    FlashLedView flashLedView;
    SwiftReplicateView flashHeartView;

    ImageView answerButton;
}
