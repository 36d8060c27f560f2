/*
 * Drives ad-hosting screens while the local server is set and no ad ever fills, and checks that
 * each screen still moves on: the splash hands over to the next activity, the golden egg hides its
 * ad slot, and the exit guide quits. Other tests cover the about screen opening the privacy page
 * in the in-app browser, ad priority lists and a refresh interval taken from a stored server
 * config, and a banner refresher's cap on reloads. Each test starts its own fresh app. The
 * ad-order test resets, in a finally block, the singletons and prefs it changes.
 */
package com.altetec.dialer.callsplash.colorphone.screens;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.AboutUsActivity;
import com.altetec.dialer.callsplash.colorphone.activity.ExitGuideActivity;
import com.altetec.dialer.callsplash.colorphone.activity.GoldenEggActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.activity.SplashActivity;
import com.altetec.dialer.callsplash.colorphone.activity.WebBrowserActivity;
import com.altetec.dialer.callsplash.colorphone.ads.AdBannerRequest;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdPriorityManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.NativeAdRefresher;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.view.FlyDandelionView;
import com.altetec.dialer.callsplash.colorphone.view.LJWebView;

import localserver.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad-hosting screens with ads that never fill, and the side screens reached by their intents. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SideScreensTest {

    @BeforeClass
    public static void server() {
        System.setProperty("colorphone.server", ApiServer.start(0));
    }

    @Test
    public void aboutOpensThePrivacyPageInTheBrowserScreen() {
        Application app = FreshApp.start();
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.layout_privacy).performClick();

        // Takes the Intent the click started; building the browser from it below hands over the
        // same extras the app set.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
        TextView title = browser.findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.about_us_privacy_policy), title.getText().toString());
        // The cast relies on the WebView being the first child of LJWebView.
        WebView web = (WebView) ((LJWebView) browser.findViewById(R.id.web)).getChildAt(0);
        // The privacy page comes from the configured server, so its address is the property value
        // plus the fixed path.
        assertEquals(System.getProperty("colorphone.server") + "/caller_screen/privacypolicy.html",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adScreensGoOnWhenNoAdFills() {
        Application app = FreshApp.start();
        // Records one earlier splash, as the count stands once a first splash has run.
        PreferenceHelper.setInt("splash_count", 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time with no ad loaded must be enough for the splash to finish
        // and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedActivity());

        Activity egg = Robolectric.buildActivity(GoldenEggActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(View.VISIBLE, egg.findViewById(R.id.layout_ad).getVisibility());
        // A picture set on the dandelions stays theirs when they are measured again.
        FlyDandelionView dandelions = egg.findViewById(R.id.fly_dandelion);
        dandelions.setPicResource(R.drawable.ic_incall_photo);
        dandelions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // Reads the private bitmap field. Robolectric records that this bitmap was made from
        // another one, and that one from a resource, so the chain leads back to the picture that
        // was set.
        Bitmap sprite = ReflectionHelpers.getField(dandelions, "bitmap");
        assertEquals(R.drawable.ic_incall_photo, shadowOf(shadowOf(sprite).getCreatedFromBitmap()).getCreatedFromResId());
        egg.onBackPressed();
        assertTrue(egg.isFinishing());
    }

    @Test
    public void serverAdOrdersWithNoNetworkOfThisBuildTurnTheSlotOffAndMopubNativeRefreshesAfterItsInterval() throws Exception {
        FreshApp.start();
        // a stored config with a one-second ad refresh interval
        PreferenceHelper.setString("SERVER_CONFIG_LOCAL_DATA", "{\"status\":{},\"data\":{\"common_ad_refresh_interval\":1000}}");
        // Drops the ServerConfig singleton so the next use builds a new one after the stored
        // config above was written, not one made earlier during the app start.
        ReflectionHelpers.setStaticField(ServerConfig.class, "instance", null);
        AdPriorityManager priority = AdPriorityManager.getInstance();
        // the golden egg lists only a network this build lacks and adx (off); the theme result MoPub native first
        priority.updateConfig(key -> new ArrayList<>(key.equals("SERVER_KEY_GOLDEN_EGG") ? Arrays.asList("inmobi", "adx")
                : key.equals("SERVER_KEY_THEME_RESULT") ? Arrays.asList("mopub_native", "admob") : Collections.emptyList()));
        try {
            Activity egg = Robolectric.buildActivity(GoldenEggActivity.class).setup().get();
            // A list holding no network usable by this build turns the slot off, and the golden
            // egg then keeps its ad layout from showing.
            assertFalse(priority.isAdEnabled("SERVER_KEY_GOLDEN_EGG"));
            assertNotEquals(View.VISIBLE, egg.findViewById(R.id.layout_ad).getVisibility());

            // The key selects the theme-result order, which starts with mopub_native.
            AdManager result = new AdManager(new AdViewBinder(egg.getWindow().getDecorView(), "", "", 1, "", false, "SERVER_KEY_THEME_RESULT"));
            // With the 1000 ms interval, the first refresh goes ahead and one right after it is
            // refused. One made 1100 ms later, past the interval, goes ahead again.
            assertTrue(result.refreshAD(true));
            assertFalse(result.refreshAD(true));
            Thread.sleep(1100);
            assertTrue(result.refreshAD(true));
        } finally {
            // Runs even when an assertion fails, so the forced ad order and the stored config do
            // not leak into later tests.
            ReflectionHelpers.setStaticField(AdPriorityManager.class, "instance", null);
            FreshApp.clearPrefs();
        }
    }

    @Test
    public void theRegulatedBannerRefreshesOnResumeUpToItsCount() {
        Application app = FreshApp.start();
        // A one-element array lets the anonymous subclass below count its calls from inside.
        int[] loads = {0};
        // refreshAd is overridden to count loads instead of requesting an ad. Judging by the 31 s
        // waits and the total of 3 below, 30000 is the refresh interval in ms and 2 the number of
        // refreshes allowed.
        NativeAdRefresher banner = new NativeAdRefresher(new AdBannerRequest(app, new FrameLayout(app), R.id.layout_ad_view,
                R.layout.layout_fb_driver_ad_banner, "fb", true) {
            @Override
            public void refreshAd(boolean refreshAd) {
                loads[0]++;
            }
        }, 30000, 2);
        banner.start();
        // There are four pause-resume rounds, each followed by 31 s, which is longer than 30 s, so
        // every resume would be due. The total still stops at three loads, because only two
        // refreshes are allowed.
        for (int i = 0; i < 4; i++) {
            banner.pause();
            banner.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        }
        assertEquals(3, loads[0]); // the load at start and two refreshes
    }

    @Test
    public void exitGuideQuitClosesTheApp() {
        FreshApp.start();
        // MainActivity is created first so the test can see quitting from the guide close it too.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity guide = Robolectric.buildActivity(ExitGuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, guide.findViewById(R.id.layout_ad_view).getVisibility());
        // Back alone leaves both screens open; only the quit button closes them.
        guide.onBackPressed();
        assertTrue(!guide.isFinishing() && !main.isFinishing());

        guide.findViewById(R.id.tv_quit).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(main.isFinishing());
    }
}
