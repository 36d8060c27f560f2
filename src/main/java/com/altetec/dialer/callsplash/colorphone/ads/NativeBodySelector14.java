package com.altetec.dialer.callsplash.colorphone.ads;

import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;

/**
 * Same as NativeBodySelector13: it selects nativeAdBody so a marquee-styled body can scroll, and
 * does nothing when that view is absent.
 */
class NativeBodySelector14

        implements Runnable {
    final AdManager adManager;
    final View itemView;

    NativeBodySelector14(AdManager adManager, View view) {
        this.adManager = adManager;
        itemView = view;
    }

    @Override
    public void run() {
        TextView textView = itemView.findViewById(R.id.nativeAdBody);
        if (textView != null) {
            textView.setSelected(true);
        }
    }
}
