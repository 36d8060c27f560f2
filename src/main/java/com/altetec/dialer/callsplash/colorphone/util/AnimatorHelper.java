/*
 * No-op animator listener; subclasses override only the callbacks they need.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.animation.AnimatorListenerAdapter;

public class AnimatorHelper {

    public static class SimpleAnimatorListener extends AnimatorListenerAdapter {
    }
}
