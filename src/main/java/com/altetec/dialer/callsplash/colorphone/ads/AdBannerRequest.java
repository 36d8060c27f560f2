package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;
import android.view.View;

/**
 * A native banner loaded into the container with the given id inside a screen's root view, using
 * the given ad layout.
 */
public class AdBannerRequest extends NativeAdLoader {

    public AdBannerRequest(Context context, View rootView, int containerId, int layoutRes, String fbId,
                           boolean autoRefresh) {
        // The container is looked up inside rootView. Note that super takes fbId before layoutRes.
        super(context, rootView.findViewById(containerId), fbId, layoutRes, autoRefresh);
    }
}
