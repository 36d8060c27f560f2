/*
 * Starts interstitial ad loads for a page in the order given by AdUnitIds. Each "facebook" entry
 * goes to a private AdCache, and every other entry goes to AdManager (the manager package's class)
 * with the Google placement. A single lazily created instance holds that cache, so repeated
 * tryLoad calls share it.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;

import com.altetec.dialer.callsplash.colorphone.manager.AdManager;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import java.util.List;

public class AdLoader {
    private static AdLoader instance;
    /**
     * Shared by every tryLoad call, so a placement already cached or loading is not requested
     * again.
     */
    private AdCache adCache = new AdCache();

    private AdLoader() {
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls build one instance.
     */
    public static AdLoader getInstance() {
        synchronized (AdLoader.class) {
            if (instance == null) {
                instance = new AdLoader();
            }
        }
        return instance;
    }

    public interface AdLoadListener {
        void onAdLoadedSuccess();

        void onAdLoadedError();

    }

    public interface AdEventListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();
    }

    /**
     * Example: for the order ["admob", "facebook"], the AdMob placement is checked first, then the
     * Facebook one. Every non-"facebook" entry uses the same Google placement.
     */
    public void tryLoad(Context context, int pageType) {
        List<String> loadOrder = AdUnitIds.getInstance().instAdOrderList(pageType);
        String fbPlacement = AdUnitIds.getInstance().getFacebookInstId(pageType);
        String admPlacement = AdUnitIds.getInstance().getGoogleInstId(pageType);

        for (String loadOrderType : loadOrder) {
            if (StringUtils.equals("facebook", loadOrderType)) {
                boolean hasAd = adCache.hasValidOrLoadingAd(fbPlacement);
                if (!hasAd) {
                    // Passes a null listener, so nothing is notified about the result of this
                    // load.
                    adCache.loadAd(context, fbPlacement, null);
                }
            } else {
                if (AdManager.getInstance().needLoad(admPlacement)) {
                    AdManager.getInstance().loadAd(context, admPlacement);
                }
            }
        }

    }

}
