package com.altetec.dialer.callsplash.colorphone;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.AppEventHandler;
import com.altetec.dialer.callsplash.colorphone.manager.NotificationScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ScreenReceiverManager;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactWatcher;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test. Robolectric keeps one class loader for every test, so the app's statics outlive the
 * Application of the test that made them (receivers and observers stay on an old Application, the
 * singletons it closed at its onTerminate stay off the event bus, PreferenceHelper keeps an old
 * preference file). For tests marked @LazyApplication(ON), start() drops the ones the background
 * jobs rest on and then makes the Application, as a new process would.
 */
public final class FreshApp {

    public static Application start() {
        // On the first start there is no earlier Application, so there is nothing to reset.
        if (ApplicationEx.getInstance() != null) {
            // The same "local_preference_file" getGlobalSettingPreference() opens on the current app.
            ReflectionHelpers.setStaticField(PreferenceHelper.class, "preferences",
                    Proxy.newProxyInstance(FreshApp.class.getClassLoader(), new Class<?>[]{SharedPreferences.class},
                            (proxy, method, args) -> {
                                try {
                                    // Each call goes to the current Application's preferences, so
                                    // a later test never writes into an earlier test's file.
                                    return method.invoke(ApplicationEx.getInstance().getGlobalSettingPreference(), args);
                                } catch (InvocationTargetException e) {
                                    // Unwrapped so callers see the preference call's own
                                    // exception.
                                    throw e.getCause();
                                }
                            }));
            for (Class<?> single : new Class<?>[]{ServerConfig.class, ScreenReceiverManager.class, ContactWatcher.class,
                    AppEventHandler.class, NotificationScheduler.class}) {
                // Nulling each static "instance" drops the singleton bound to the earlier
                // Application.
                ReflectionHelpers.setStaticField(single, "instance", null);
            }
            for (String flag : new String[]{"retentionInProgress", "activeInProgress"}) {
                // New objects rather than set(false): threads from an earlier test that still hold
                // the old ones cannot change these.
                ReflectionHelpers.setStaticField(RetentionReporter.class, flag, new AtomicBoolean(false));
            }
            for (String count : new String[]{"retentionAttempts", "activeAttempts"}) {
                ReflectionHelpers.setStaticField(RetentionReporter.class, count, new AtomicInteger(0));
            }
        }
        // With a lazy Application, this call creates it after the resets above.
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for background work: polls the condition, running the main looper's due tasks, at most the given seconds. */
    public static boolean await(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Polls 20 times a second. For example, 5 seconds gives 100 polls. idle() runs only due
        // tasks and does not move the looper's clock.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Idles the main looper, its clock moving on, until the condition holds; fails after 5 s (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit, while the looper's clock moves 10 ms on each pass.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** PreferenceHelper keeps the first Application's preferences for the whole run: leave them as a new install has them. */
    public static void clearPrefs() {
        // commit, not apply, so the preferences are empty before the next line runs.
        ReflectionHelpers.<SharedPreferences>getStaticField(PreferenceHelper.class, "preferences").edit().clear().commit();
    }

    private FreshApp() {
    }
}
