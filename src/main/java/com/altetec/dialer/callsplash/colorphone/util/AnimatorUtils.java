package com.altetec.dialer.callsplash.colorphone.util;

import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;

/**
 * Listeners with empty callbacks, so callers override only the ones they need.
 */
public class AnimatorUtils {

    /**
     * The listener for view Animation, not Animator. All three callbacks are empty.
     */
    public static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** Animator listener with empty callbacks: the SDK's adapter. */
    public static class AnimatorEndListener extends AnimatorListenerAdapter {
    }
}
