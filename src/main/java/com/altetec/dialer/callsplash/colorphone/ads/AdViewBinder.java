/*
 * Default AdManager.AdHost for one ad placement. It keeps the network keys and a screen's root
 * view given at construction, and answers the questions AdManager asks while loading and laying
 * out an ad. Container lookups go through the root view to the screen's admobAdContainer and
 * nativeAdContainer views, and they return null once close has run. The defaults make every
 * Facebook area clickable, show no small icon and give no ad-choices margin. The AdMob width is
 * the screen width minus getAdContainerSpaceX. Lifecycle callbacks are empty, and the typed
 * onAdLoaded forwards to the untyped one.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

/**
 * The screen side of an AdManager: holds the ad keys of one placement and the screen's root view,
 * and answers the manager's layout questions. Screens subclass it to pick their ad layouts,
 * clickable areas and reactions to load, show, click and error.
 */
public class AdViewBinder implements AdManager.AdHost {

    /**
     * Not final, so close can clear it; every container lookup reads it through lookUp.
     */
    private View adRootView;
    private final String fbKey;
    private final String admobKey;
    private final int admobType;
    private final String adxKey;
    private final String mopubKey;
    private final String mopubNativeKey;
    private final String mopub50Key;
    private final String placementId;

    /**
     * The banner flag given at construction; subclasses read it under all three names.
     */
    protected final boolean isBanner;
    protected final boolean banner;
    protected final boolean useBannerLayout;

    public AdViewBinder(View rootView, String fbKey, String admobKey, int admobType, String adxKey,
                        boolean isBanner, String placementId) {
        // The short form passes "" for all three MoPub keys, so getMopubNativeKey and getMopubKey
        // return "" for such a binder.
        this(rootView, fbKey, admobKey, admobType, adxKey, "", "", "", isBanner, placementId);
    }

    public AdViewBinder(View rootView, String fbKey, String admobKey, int admobType, String adxKey,
                        String mopubKey, String mopubNativeKey, String mopub50Key, boolean isBanner,
                        String placementId) {
        this.adRootView = rootView;
        this.fbKey = fbKey;
        this.admobKey = admobKey;
        this.admobType = admobType;
        this.adxKey = adxKey;
        this.mopubKey = mopubKey;
        this.mopubNativeKey = mopubNativeKey;
        this.mopub50Key = mopub50Key;
        this.isBanner = isBanner;
        this.banner = isBanner;
        this.useBannerLayout = isBanner;
        this.placementId = placementId;
    }

    /**
     * Lets go of the screen's views; lookups return null afterwards.
     */
    public void close() {
        adRootView = null;
    }

    /**
     * Returns null both after close and when the layout has no view with that id; callers of the
     * getters must handle null.
     */
    private View lookUp(int id) {
        return adRootView == null ? null : adRootView.findViewById(id);
    }

    public void onAdLoaded() {
    }

    @Override
    public void onAdLoaded(String adType) {
        // Subclasses that don't care which network loaded can override the no-argument form and
        // still be called.
        onAdLoaded();
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdError(boolean allFail) {
    }

    @Override
    public void onAdClicked(String adType) {
    }

    @Override
    public boolean shouldShowActionButton() {
        return true;
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        // The cast means admobAdContainer in a screen's layout must be a FrameLayout, or this
        // throws ClassCastException.
        return (FrameLayout) lookUp(R.id.admobAdContainer);
    }

    @Override
    public ImageView getSmallIconView() {
        return null;
    }

    @Override
    public LinearLayout getMopubNativeContainerView() {
        return (LinearLayout) lookUp(R.id.nativeAdContainer);
    }

    @Override
    public LinearLayout getFbContainerView() {
        // Facebook and MoPub native ads share the nativeAdContainer view, which must be a
        // LinearLayout because of the cast.
        return (LinearLayout) lookUp(R.id.nativeAdContainer);
    }

    @Override
    public String getMopubNativeKey() {
        return mopubNativeKey;
    }

    /**
     * -1: a MoPub native ad uses the Facebook layout.
     */
    @Override
    public int getMopubNativeViewRes() {
        return -1;
    }

    @Override
    public void adjustAdmobView(FrameLayout container) {
    }

    @Override
    public void adjustFbContainerView(LinearLayout container) {
    }

    @Override
    public String getAdmobKey() {
        return admobKey;
    }

    @Override
    public int getAdmobHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAdmobWidth() {
        // For example, a 1080 px wide screen gives 1080 with the default space of 0; a subclass
        // returning 48 from getAdContainerSpaceX gets 1032.
        return ScreenUtils.getScreenWidth() - getAdContainerSpaceX();
    }

    @Override
    public int getAdmobViewRes(int adType, boolean isAppInstall) {
        // adType is not consulted; only isAppInstall chooses between the big app-install and big
        // content layouts.
        return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_big
                : R.layout.layout_admob_advanced_content_ad_big;
    }

    @Override
    public boolean didForceLoadAdFromCache() {
        return false;
    }

    @Override
    public int getAdmobType() {
        return admobType;
    }

    /**
     * Horizontal space (px) the screen keeps around the ad.
     */
    @Override
    public int getAdContainerSpaceX() {
        return 0;
    }

    @Override
    public String getFbKey() {
        return fbKey;
    }

    @Override
    public int getFbViewRes() {
        return R.layout.layout_facebook_ad_big;
    }

    @Override
    public boolean isBanner() {
        return isBanner;
    }

    /**
     * 2: ADX ads load through the AdMob SDK.
     */
    @Override
    public int getAdxType() {
        return 2;
    }

    @Override
    public int getAdChoseViewMargin() {
        return 0;
    }

    @Override
    public boolean isAdChosePosLeft() {
        return false;
    }

    @Override
    public boolean hideIconViewWhenNone() {
        return true;
    }

    @Override
    public String getMopubKey(String adType) {
        // T_MOPUB maps to mopubKey and T_MOPUB_2 to mopub50Key; any other type, null included,
        // gets "".
        if (AdManager.T_MOPUB.equals(adType)) {
            return mopubKey;
        }
        if (AdManager.T_MOPUB_2.equals(adType)) {
            return mopub50Key;
        }
        return "";
    }

    @Override
    public String getAdxKey() {
        return adxKey;
    }

    @Override
    public boolean isFacebookButtonClickable() {
        return true;
    }

    @Override
    public boolean isFacebookTextClickable() {
        return true;
    }

    @Override
    public boolean isFacebookBlankClickable() {
        return true;
    }

    @Override
    public boolean isFacebookIconClickable() {
        return true;
    }

    @Override
    public boolean isFacebookMediaClickable() {
        return true;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
