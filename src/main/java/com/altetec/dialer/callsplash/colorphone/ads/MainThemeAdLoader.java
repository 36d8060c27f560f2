package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;
import android.view.View;

import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

/**
 * The feed ad of the main theme grid: loads a native ad for one placement through a ThrottledAdLoader
 * and fills the grid's ad card with it once loaded.
 */
public class MainThemeAdLoader {

    public interface AdEventCallback {
        void onAdClicked();

        void onAdLoaded();
    }

    public interface AdLoadListener {
        void onAdLoadedSuccess();

        void onAdLoadedError();
    }

    private final ThrottledAdLoader adLoader = new ThrottledAdLoader();
    private Context context;
    private String fbId;
    private int fbLayoutRes;
    private String placementKey;
    private AdEventCallback callback;

    /**
     * Must run before loadAd and inflateAd, which read the fields set here.
     */
    public void initAd(Context context, String fbId, String admobId, int fbLayoutRes, int admobLayoutRes,
                       String placementKey, AdEventCallback callback) {
        this.context = context;
        this.fbId = fbId;
        this.fbLayoutRes = fbLayoutRes;
        this.placementKey = placementKey;
        this.callback = callback;
    }

    /**
     * force skips the loader's reload interval. Nothing loads for a disabled placement or without
     * a Facebook id.
     */
    public void loadAd(boolean force) {
        if (StringUtils.isEmpty(fbId) || !AdPriorityManager.getInstance().isAdEnabled(placementKey)) {
            return;
        }
        // The loader gets a new listener on each call, and a failed load reports nothing.
        adLoader.loadAd(context, fbId, force, new AdLoadListener() {
            @Override
            public void onAdLoadedSuccess() {
                // callback is null after close, so a load that finishes later reports nothing.
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadedError() {
            }
        });
    }

    public boolean isLoaded() {
        return adLoader.isLoaded();
    }

    public boolean isInflated() {
        return adLoader.isInflated();
    }

    public void inflateAd(View card) {
        // Fills the card with fbLayoutRes. It assumes an ad has already loaded; isLoaded and
        // isInflated let callers check first.
        adLoader.inflateAd(context, card, fbLayoutRes);
    }

    public void close() {
        adLoader.close();
        // The loader is closed first, then the callback is cleared so no late event reaches the
        // screen.
        callback = null;
    }
}
