/*
 * Robolectric tests of app start. openApp opens the launcher intent, lets SplashActivity run, and
 * returns the activity the splash moves on to. The first test calls openApp twice: the first run
 * must reach NewUserGuideActivity, and the second must reach MainActivity, whose pager is then
 * checked. The drawer test clicks each drawer entry of MainActivity in turn and checks which
 * screen it starts. Both tests share one ApiServer, started once for the class and published as
 * the colorphone.server system property.
 */
package com.altetec.dialer.callsplash.colorphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.AboutUsActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CustomThemeActivity;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallStartActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MessageFlashShowActivity;
import com.altetec.dialer.callsplash.colorphone.activity.NewUserGuideActivity;
import com.altetec.dialer.callsplash.colorphone.activity.SettingActivity;
import com.altetec.dialer.callsplash.colorphone.activity.SplashActivity;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A user opens the app: splash, the guide on the first run, then the main screen and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once, before any test builds an activity, so every activity in the class sees the same
     * colorphone.server value.
     */
    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    /** Opens the launcher intent and returns the activity the splash moves on to. */
    private static Intent openApp(Application app) throws InterruptedException {
        // The launcher intent is resolved from the manifest, so the assertion below checks that
        // the splash is the declared entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the splash through create, start, resume and visible before any simulated
        // time passes.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = null;
        // This polls the simulated clock one second at a step, for at most 10 seconds, and stops
        // at the first activity the app records as started. If nothing starts in that window, next
        // stays null.
        for (int second = 0; second < 10 && next == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(app).getNextStartedActivity();
        }
        // The splash is torn down only when it has finished itself, so a splash that never moves
        // on is left as it is.
        if (splash.get().isFinishing()) {
            // The count is read before destroy so the wait below can see it change. The wait lasts
            // at most 100 × 20 ms = 2 s of wall time and ends without failing if the count never
            // changes.
            int shown = PreferenceHelper.getInt("splash_count", 0);
            splash.pause().stop().destroy();
            // the splash counts itself on a background thread as it is destroyed
            for (int i = 0; i < 100 && PreferenceHelper.getInt("splash_count", 0) == shown; i++) Thread.sleep(20);
        }
        // This can return null if the splash started nothing within the 10 simulated seconds.
        return next;
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenWithThreePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent first = openApp(app);
        assertNotNull("the splash moves on", first);
        assertEquals(NewUserGuideActivity.class.getName(), first.getComponent().getClassName());

        // The second call runs after the first splash was destroyed and its count had time to
        // change, so the splash now sends the user to the main screen.
        Intent again = openApp(app);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        ViewPager pager = main.findViewById(R.id.layout_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        // entries and screens are parallel arrays of five items each: index i pairs a drawer view
        // with the activity its click must start. Both arrays must keep the same order and length.
        int[] entries = {R.id.layout_drawer_settings, R.id.layout_drawer_fake_call, R.id.layout_drawer_message_flash,
                R.id.layout_drawer_custom_theme, R.id.layout_drawer_about};
        Class<?>[] screens = {SettingActivity.class, FakeCallStartActivity.class, MessageFlashShowActivity.class,
                CustomThemeActivity.class, AboutUsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Idling runs anything the click posted to the main looper before the started intent
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The started screen is also built and set up, so a crash in its own creation fails
            // the test.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }
        controller.pause().stop().destroy();
    }
}
