package com.altetec.dialer.callsplash.colorphone.screens;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.AboutUsActivity;
import com.altetec.dialer.callsplash.colorphone.activity.ExitGuideActivity;
import com.altetec.dialer.callsplash.colorphone.activity.GoldenEggActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.activity.SplashActivity;
import com.altetec.dialer.callsplash.colorphone.activity.WebBrowserActivity;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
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

import static org.junit.Assert.assertEquals;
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
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.layout_privacy).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
        TextView title = browser.findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.about_us_privacy_policy), title.getText().toString());
        WebView web = (WebView) ((LJWebView) browser.findViewById(R.id.web)).getChildAt(0);
        assertEquals(System.getProperty("colorphone.server") + "/caller_screen/privacypolicy.html",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adScreensGoOnWhenNoAdFills() {
        Application app = FreshApp.start();
        PreferenceHelper.setInt("splash_count", 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedActivity());

        Activity egg = Robolectric.buildActivity(GoldenEggActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(View.VISIBLE, egg.findViewById(R.id.layout_ad).getVisibility());
        // A picture set on the dandelions stays theirs when they are measured again.
        FlyDandelionView dandelions = egg.findViewById(R.id.fly_dandelion);
        dandelions.setPicResoure(R.drawable.ic_incall_photo);
        dandelions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        Bitmap sprite = ReflectionHelpers.getField(dandelions, "bitmap");
        assertEquals(R.drawable.ic_incall_photo, shadowOf(shadowOf(sprite).getCreatedFromBitmap()).getCreatedFromResId());
        egg.onBackPressed();
        assertTrue(egg.isFinishing());
    }

    @Test
    public void exitGuideQuitClosesTheApp() {
        FreshApp.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity guide = Robolectric.buildActivity(ExitGuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, guide.findViewById(R.id.layout_ad_view).getVisibility());
        guide.onBackPressed();
        assertTrue(!guide.isFinishing() && !main.isFinishing());

        guide.findViewById(R.id.tv_quit).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(main.isFinishing());
    }
}
