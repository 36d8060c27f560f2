package com.altetec.dialer.callsplash.colorphone.util;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * Listeners with empty callbacks, so callers override only the ones they need.
 */
public class AnimatorUtils {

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

    public static class AnimationEndListener2 implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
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
    }
}
