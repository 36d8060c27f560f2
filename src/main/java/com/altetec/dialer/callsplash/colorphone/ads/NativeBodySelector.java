/*
 * Runnable that marks the nativeAdBody TextView inside the given view as selected, and does
 * nothing when that view is missing. A TextView set to marquee ellipsizing scrolls only while it
 * is selected or focused.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;

class NativeBodySelector

        implements Runnable {
    final AdManager adManager;
    final View itemView;

    NativeBodySelector(AdManager adManager, View view) {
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
