/*
 * Runs the ad rotation for one placement by walking a priority list of network type strings and
 * starting a request for the current entry. refreshAD first asks canLoad, which checks the closed
 * flag, whether the placement is enabled and the throttle of the active network. It then advances
 * adIndex through nextAdType and hands off to that network's loader. If the loader does not report
 * a started request, refreshAD posts itself again on the UI thread, so the list is walked until a
 * request starts or the index runs past the end. The listener classes in this package write
 * requesting, the last-time fields, fallbackAdType and adIndex-based error flags straight into the
 * package-visible fields, and call refreshAD(false) on failure. close() sets closed, which
 * canLoad, the loaders and the listeners check, and drops the view references.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.CrashTester;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

    /**
     * Log tag; loadConfig appends "-" plus the placement id, so "Advertisement" becomes
     * "Advertisement-home" for placement "home".
     */
    private String adTag = "Advertisement";

    /**
     * All three contexts start as the application instance; canLoad and loadConfig treat a null
     * fbContext or admobContext as "cannot load".
     */
    private Context fbContext = ApplicationEx.getInstance();
    private Context admobContext = fbContext;
    private Context viewContext = fbContext;

    public static final String T_ADX = "adx";
    public static final String T_ADMOB = "admob";
    public static final String T_MOPUB = "mopub";
    public static final String T_MOPUB_NATIVE = "mopub_native";
    public static final String T_MOPUB_2 = "mopub_50";
    public static final String T_FACEBOOK = "facebook";
    public static final String T_EMPTY = "";
    public static final int AD_TYPE_SDK_BANNER = 0;

    LinearLayout fbAdView;
    FrameLayout admobContainer;
    private FrameLayout adxContainer;
    private LinearLayout mopubNativeView;
    private LinearLayout mopubNativeContainer;

    AdHost adHost;
    /**
     * Type of the entry now being tried; refreshAD overwrites it with nextAdType's result on each
     * turn, and canLoad picks its throttle from it.
     */
    private String currentAdType = T_EMPTY;
    private int admobType = AD_TYPE_SDK_BANNER;
    /**
     * Assigned only by loadConfig; nextAdType and the listeners' allFail check read its size, so
     * loadConfig must have run with both contexts non-null.
     */
    List<String> adPriorityList;
    /**
     * Consulted by canLoad together with currentAdType; the admob and adx listeners reset it to
     * the empty type after a failed load.
     */
    String fallbackAdType = T_EMPTY;

    boolean refreshOnClick = true;
    /**
     * True while a Facebook or MoPub request is pending; canLoad refuses every throttled network
     * while it is set, and listeners or the failure runnable clear it.
     */
    boolean requesting;
    boolean adLoaded;
    boolean closed;
    private boolean mopubNativeInflated;

    /**
     * Read from ServerConfig once per instance; mopubInterval and admobInterval copy this value at
     * construction.
     */
    private long refreshInterval = ServerConfig.getInstance().getCommonAdRefreshInterval();
    private long mopubInterval = refreshInterval;
    long admobInterval = refreshInterval;

    private boolean forceCache;
    private LinearLayout fbContainer;
    private boolean mopubInitialized;
    private boolean admobInitialized;
    private int adxType = AD_TYPE_SDK_BANNER;
    private boolean adxPending;

    private long mopubClickTime;

    private Map<Long, Long> adCache = new HashMap<>();
    /**
     * -1 means "before the first entry", because nextAdType increments before reading, so the
     * first call reads index 0.
     */
    int adIndex = -1;
    private long startTime = refreshInterval;
    private boolean paused = false;
    private boolean fbInflated;
    private long fbLastTime;
    private boolean banner = false;
    private long mopubLastTime;
    long adLoadedTime, admobLastTime, admobLoadedTime;
    long adxRetryTime;
    private ProgressBar loadingProgress;
    private View fbRootView;
    private boolean loading;
    private int retryCount;

    /**
     * Thrown only by initFacebookView when the inflated layout lacks layout_ad_view_root; that
     * method turns it into a deliberate crash instead of just logging it.
     */
    public class AdLayoutException extends Exception {
        public AdLayoutException(String message) {
            super(message);
        }
    }

    class ExtraStateOne {

    }

    class ExtraStateTwo {

    }

    /**
     * adHost must be set before loadConfig, which reads the placement id, types and priority list
     * from it.
     */
    public AdManager(AdHost adHost) {
        this.adHost = adHost;
        this.banner = adHost.isBanner();
        loadConfig();
    }

    public void setCurrentLoadingAdType(String currentAdType) {
        this.currentAdType = currentAdType;
    }

    /**
     * Records the start of a MoPub native turn for canLoad's mopub_native throttle; returns false
     * only when the manager is closed, which makes refreshAD move on.
     */
    private boolean initMopubNative() {
        if (!closed) {
            try {
                mopubClickTime = System.currentTimeMillis();
                currentAdType = T_MOPUB_NATIVE;
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Exceptions from the host's layout adjustment are logged and swallowed, so a host failure
     * cannot stop the rotation.
     */
    private void adjustAdmob(final FrameLayout adContainer) {
        if (!closed) {
            try {
                adHost.adjustAdmobView(adContainer);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void prepareAdmob() {
        requestAdmob(new AdmobListener(this));
    }

    private void prepareAdmobAlt() {
        requestAdmob(new AdmobShowingListener(this));
    }

    private void prepareAdx() {
        requestAdmob(new AdxListener(this));
    }

    /**
     * Each call builds a new AdView on admobContext; the listener passed in decides what success,
     * failure and clicks do to the manager's state.
     */
    private void requestAdmob(AdListener listener) {
        AdView adView = new AdView(admobContext);
        adView.setAdListener(listener);
        adView.loadAd();
    }

    public void setRefreshWhenClicked(boolean refreshWhenClicked) {
        this.refreshOnClick = refreshWhenClicked;
    }

    private void replaceNativeMedia(LinearLayout mopubAdView) {
        final View mediaView = mopubAdView.findViewById(R.id.nativeAdMedia);
        Logger.d(adTag, "####nativeAdMedia->" + mediaView);
        // Media view replacement is switched off
        if (mediaView != null && false) {
            ViewGroup parent = (ViewGroup) mediaView.getParent();
            int count = parent.getChildCount();
            int idx;
            for (idx = 0; idx < count; idx++) {
                parent.getChildAt(idx);
            }
            ImageView fbImageView = new ImageView(viewContext);
            fbImageView.setId(R.id.nativeAdMedia);
            fbImageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            fbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            parent.removeView(mediaView);
            parent.addView(fbImageView, idx);
        }
    }

    /**
     * Shows exactly the container for the given type and hides the rest; admob and adx share both
     * the admob and adx containers, so either type makes both visible.
     */
    private void updateContainerVisibility(String type) {
        if (fbAdView != null)
            fbAdView.setVisibility(T_FACEBOOK.equals(type) ? View.VISIBLE : View.GONE);
        if (admobContainer != null)
            admobContainer.setVisibility(T_ADMOB.equals(type) || T_ADX.equals(type) ? View.VISIBLE : View.GONE);
        if (adxContainer != null)
            adxContainer.setVisibility(T_ADMOB.equals(type) || T_ADX.equals(type) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true with no throttling when neither a current nor a fallback type is set. Otherwise
     * only the first matching network's throttle applies, checked in the order admob, facebook,
     * mopub, adx, mopub_native.
     */
    private boolean canLoad() {
        // The closed flag and the placement's enabled switch are checked before any throttle, so a
        // closed manager refuses even when no type is set.
        if (closed || !AdPriorityManager.getInstance().isAdEnabled(adHost.getPlacementId()))
            return false;

        // Nothing requested yet, so loading may start
        if (StringUtils.isEmpty(currentAdType) && StringUtils.isEmpty(fallbackAdType))
            return true;

        // Example: admobInterval 30000 ms and admobLastTime 10000 ms ago gives 10000 < 30000, so
        // loading is refused; listeners backdate admobLastTime by a full interval to make this
        // pass at once.
        if (currentAdType.equals(T_ADMOB) || fallbackAdType.equals(T_ADMOB)) {
            return admobContext != null && !requesting && System.currentTimeMillis() - admobLastTime >= admobInterval;
        } else if (currentAdType.equals(T_FACEBOOK) || fallbackAdType.equals(T_FACEBOOK)) {
            return fbContext != null && !requesting && System.currentTimeMillis() - fbLastTime >= refreshInterval;
        } else if (currentAdType.equals(T_MOPUB) || fallbackAdType.equals(T_MOPUB) || currentAdType.equals(T_MOPUB_2) || fallbackAdType.equals(T_MOPUB_2)) {
            return !requesting && System.currentTimeMillis() - mopubLastTime >= mopubInterval;
        } else if (currentAdType.equals(T_ADX) || fallbackAdType.equals(T_ADX)) {
            return admobContext != null && !requesting && System.currentTimeMillis() - adxRetryTime >= admobInterval;
        } else if (currentAdType.equals(T_MOPUB_NATIVE) || fallbackAdType.equals(T_MOPUB_NATIVE)) {
            // mopubClickTime is set when a MoPub native turn starts
            return !requesting && System.currentTimeMillis() - mopubClickTime >= mopubInterval;
        } else {
            return false;
        }
    }

    private boolean isAdmobLoading() {
        return false;
    }

    private boolean isAdxLoading() {
        return false;
    }

    /**
     * Inflates without a parent; the host's MoPub native layout is used when given, otherwise the
     * Facebook layout is reused with its media view passed through replaceNativeMedia.
     */
    private void inflateMopubNative() {
        if (!closed) {
            mopubNativeContainer = adHost.getMopubNativeContainerView();
            LayoutInflater layoutInflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int mopubNativeViewRes = adHost.getMopubNativeViewRes();
            if (mopubNativeViewRes != -1) {
                mopubNativeView = (LinearLayout) layoutInflater.inflate(mopubNativeViewRes, null);
            } else {
                mopubNativeView = (LinearLayout) layoutInflater.inflate(adHost.getFbViewRes(), null);
                replaceNativeMedia(mopubNativeView);
            }
            mopubNativeInflated = true;
        }
    }

    /**
     * Skips every Facebook entry when Facebook is disabled. Once the index passes the list size,
     * the empty type is returned, which ends the rotation.
     */
    private String nextAdType() {
        // Example: list [facebook, admob] with Facebook disabled and adIndex -1 goes to 0, skips
        // the facebook entry to 1 and returns "admob"; the next call reaches 2 and returns the
        // empty type.
        adIndex++;

        while (adIndex < adPriorityList.size() && adPriorityList.get(adIndex % adPriorityList.size()).equals(T_FACEBOOK) && !AdPriorityManager.isFacebookEnable())
            adIndex++;

        return adIndex >= adPriorityList.size() ? T_EMPTY : adPriorityList.get(adIndex % adPriorityList.size());
    }

    /**
     * Runs only from the constructor; if the manager is already closed or a context is null, none
     * of the host settings are read.
     */
    private void loadConfig() {
        if (!closed && fbContext != null && admobContext != null) {
            admobType = adHost.getAdmobType();
            adPriorityList = AdPriorityManager.getInstance().getAdPriority(adHost.getPlacementId());
            forceCache = adHost.didForceLoadAdFromCache();
            adxType = adHost.getAdxType();
            adTag += "-" + adHost.getPlacementId();
        }
    }

    /**
     * Requires the host layout to declare layout_ad_view_root; fbInflated is set only after that
     * check, so a failed inflation is tried again on the next Facebook turn.
     */
    private void initFacebookView() {
        if (!closed) {
            try {
                fbContainer = adHost.getFbContainerView();
                LayoutInflater layoutInflater = (LayoutInflater) fbContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                fbAdView = (LinearLayout) layoutInflater.inflate(adHost.getFbViewRes(), null);
                fbRootView = fbAdView.findViewById(R.id.layout_ad_view_root);
                if (fbRootView == null) {
                    throw new AdLayoutException("must be declare layout_ad_view_root in ad xml");
                }
                fbInflated = true;
            } catch (Exception e) {
                Logger.error(e);
                // Only the layout error forces a crash; other inflation exceptions are logged and
                // the rotation goes on.
                if (AdLayoutException.class.isAssignableFrom(e.getClass())) {
                    CrashTester.makeCrash();
                }
            }
        }
    }

    private boolean loadFacebook() {
        return !closed && loadFacebookAd();

    }

    private boolean loadFacebookAd() {
        // A missing Facebook key returns false, which makes refreshAD skip straight to the next
        // entry.
        if (!closed && !StringUtils.isEmpty(adHost.getFbKey())) {
            try {
                adHost.getFbKey();
                // Stamps the Facebook throttle and marks a request pending before the failure
                // runnable is posted, so canLoad refuses any refresh that runs in between.
                fbLastTime = System.currentTimeMillis();
                requesting = true;
                // No Facebook SDK in this build: the request ends as a failed load.
                TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            return;
                        }
                        requesting = false;
                        // Backdating by a full refreshInterval makes canLoad's Facebook check pass
                        // at once, so the following refreshAD is not throttled.
                        fbLastTime = System.currentTimeMillis() - refreshInterval;
                        // allFail is true once this was the last entry; with a list of 3 and
                        // adIndex 2, 2 >= 2 reports all failed.
                        adHost.onAdError(adIndex >= adPriorityList.size() - 1);
                        refreshAD(false);
                    }
                });
            } catch (Exception e) {
                return false;
            } catch (Throwable e) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void loadAdmob() {
        if (!closed && !admobInitialized) {
            // admobType 1 uses AdmobListener, 2 uses AdmobShowingListener, and any other value
            // starts no request.
            switch (admobType) {
                case 1:
                    prepareAdmob();
                    break;
                case 2:
                    prepareAdmobAlt();
                    break;
            }
        }
    }

    private void loadAdx() {
        if (!closed && !adxPending) {
            // Only adxType 2 starts a request; other values leave refreshAD to move on.
            switch (adxType) {
                case 2:
                    prepareAdx();
                    break;
            }
        }
    }

    private void loadMopub() {
        if (!closed && !mopubInitialized) {
        }
    }

    /**
     * Returns false on every path, so refreshAD's MoPub branch always posts the next turn.
     */
    private boolean loadMopubKey() {
        if (!closed && mopubInitialized && !StringUtils.isEmpty(adHost.getMopubKey(currentAdType))) {
            mopubLastTime = System.currentTimeMillis();
            requesting = true;
        }
        return false;
    }

    /**
     * After this every listener callback and loader returns early, and the dropped view references
     * let the host's views be released.
     */
    public void close() {
        closed = true;
        fbAdView = null;
        fbRootView = null;
        fbContainer = null;
        admobContainer = null;
        adxContainer = null;
        mopubNativeView = null;
        mopubNativeContainer = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public AdHost getAdapter() {
        return adHost;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isFacebookAd() {
        return currentAdType.equals(T_FACEBOOK) || fallbackAdType.equals(T_FACEBOOK);
    }

    /**
     * Returns false only when canLoad refuses; otherwise true, even when the list is used up and
     * nothing is started.
     */
    public boolean refreshAD(final boolean isResetIndex) {
        if (!canLoad()) {
            return false;
        }

        // Passing true restarts from the first entry; the listeners do this after a click.
        if (isResetIndex) {
            adIndex = -1;
        }

        // When the list is used up this is the empty type, which matches no branch, so the
        // rotation stops without posting another turn.
        currentAdType = nextAdType();
        if (currentAdType.equals(T_FACEBOOK)) {
            if (!fbInflated)
                initFacebookView();

            if (!loadFacebook()) {
                // The retry is posted to the UI thread rather than called directly, so each step
                // runs as its own task.
                TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        } else if (currentAdType.equals(T_ADMOB)) {
            if (!admobInitialized)
                loadAdmob();

            // isAdmobLoading returns false, so a turn is always posted after the AdMob request is
            // started.
            if (!isAdmobLoading()) {
                TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        } else if (currentAdType.equals(T_MOPUB) || currentAdType.equals(T_MOPUB_2)) {
            if (!mopubInitialized)
                loadMopub();

            if (!loadMopubKey()) {
                TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        } else if (currentAdType.equals(T_ADX)) {
            if (!adxPending)
                loadAdx();

            if (!isAdxLoading()) {
                TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        } else if (currentAdType.equals(T_MOPUB_NATIVE)) {
            if (!mopubNativeInflated) {
                inflateMopubNative();
            }

            if (!initMopubNative()) {
                TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        }

        return true;
    }

    /**
     * Supplies this manager's keys, layout resources, containers and per-placement settings, and
     * receives load, error, show and click callbacks; onAdError's flag tells the host whether the
     * last entry in the list has failed.
     */
    public interface AdHost {

        boolean shouldShowActionButton();

        FrameLayout getAdmobContainerView();

        ImageView getSmallIconView();

        LinearLayout getMopubNativeContainerView();

        LinearLayout getFbContainerView();

        String getMopubNativeKey();

        int getMopubNativeViewRes();

        void adjustAdmobView(FrameLayout container);

        void adjustFbContainerView(LinearLayout container);

        String getAdmobKey();

        int getAdmobHeight();

        int getAdmobWidth();

        int getAdmobViewRes(int adType, boolean isBanner);

        boolean didForceLoadAdFromCache();

        int getAdmobType();

        void onAdLoaded(String adType);

        void onAdError(boolean allFail);

        int getAdContainerSpaceX();

        String getFbKey();

        int getFbViewRes();

        boolean isBanner();

        void onAdShow();

        int getAdxType();

        int getAdChoseViewMargin();

        boolean isAdChosePosLeft();

        boolean hideIconViewWhenNone();

        String getMopubKey(String adType);

        String getAdxKey();

        boolean isFacebookButtonClickable();

        boolean isFacebookTextClickable();

        boolean isFacebookBlankClickable();

        boolean isFacebookIconClickable();

        boolean isFacebookMediaClickable();

        void onAdClicked(String adType);

        String getPlacementId();
    }

}
