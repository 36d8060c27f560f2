/*
 * Robolectric tests of what the application does in the background. They cover starting its
 * services, boot and power broadcasts, KernelService's handling of RestartLocalService, theme sync
 * on screen off over Wi-Fi, the home key on the splash, job scheduling across restarted processes,
 * and pruning starred numbers after a contacts change. Each test gets its application from
 * FreshApp.start, with the application loaded lazily, and sees services through startedServices,
 * which drains the shadow's queue of started-service intents. Server-config tests overwrite the
 * stored SERVER_CONFIG_LOCAL_DATA and clear ServerConfig's static instance, so that the next read
 * behaves like a new process.
 */
package com.altetec.dialer.callsplash.colorphone.background;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.activity.SplashActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.entity.CommonUseContact;
import com.altetec.dialer.callsplash.colorphone.manager.CommUseManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.service.KernelService;
import com.altetec.dialer.callsplash.colorphone.service.LocalWorkService;
import com.altetec.dialer.callsplash.colorphone.service.RestartLocalService;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.fentedex.onlinethemes.api.ThemeSyncManager;

import localserver.ApiServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import thirdparty.daemon.RemoteService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keep-alive services, boot, screen and home-key broadcasts, and contact changes, from the Application of the manifest. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundJobsTest {

    /**
     * Publishes the local ApiServer address once, before any test's application starts.
     */
    @BeforeClass
    public static void server() {
        System.setProperty("colorphone.server", ApiServer.start(0));
    }

    /**
     * This drains every queued started-service intent into the given set by class name, so later
     * calls see only newer starts. Returning the same set lets repeated polls add up, and repeated
     * starts of one service collapse into a single entry.
     */
    private static Set<String> startedServices(Application app, Set<String> into) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            into.add(i.getComponent().getClassName());
        }
        return into;
    }

    @Test
    public void theThreeServicesStartAfterTheAppStarts() throws Exception {
        Application app = FreshApp.start();
        Set<String> started = new HashSet<>();
        // started is shared across polls, so services started at different moments all count. The
        // wait ends once exactly three distinct classes have been seen.
        assertTrue(FreshApp.await(5, () -> startedServices(app, started).size() == 3));
        assertEquals(new HashSet<>(List.of(LocalWorkService.class.getName(), KernelService.class.getName(),
                RemoteService.class.getName())), started);
        // A processName equal to the package name means LocalWorkService runs in the app's main
        // process.
        assertEquals(app.getPackageName(), app.getPackageManager()
                .getServiceInfo(new ComponentName(app, LocalWorkService.class), 0).processName);
    }

    @Test
    public void bootStartsTheServicesNotRunningYet() {
        Application app = FreshApp.start();
        // On this first boot no services are listed as running, so LocalWorkService is expected
        // among the ones started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices(app, new HashSet<>()).contains(LocalWorkService.class.getName()));

        // The second boot sees LocalWorkService as already running in this package. It must still
        // start KernelService but must not start LocalWorkService again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = app.getPackageName();
        running.service = new ComponentName(app, LocalWorkService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> again = startedServices(app, new HashSet<>());
        assertTrue(again.contains(KernelService.class.getName()));
        assertFalse(again.contains(LocalWorkService.class.getName()));

        // a wake-up broadcast starts it by name
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The queue was drained after the second boot, so this catches only starts caused by the
        // power broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices(app, new HashSet<>()).contains(LocalWorkService.class.getName()));
    }

    @Test
    public void kernelServiceTakesTheRestartServiceOutOfTheForeground() {
        Application app = FreshApp.start();
        // startCommand(0, 1) passes flags 0 and start id 1. The service must still be in the
        // foreground before KernelService exists.
        ServiceController<RestartLocalService> restart = Robolectric.buildService(RestartLocalService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(restart.get()).isForegroundStopped());
        // Binding RestartLocalService now yields this very instance's binder, so KernelService
        // reaches the object whose foreground state is asserted.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RestartLocalService.class),
                restart.get().onBind(new Intent(app, RestartLocalService.class)));

        // Creating KernelService, then idling, must both start RestartLocalService and stop its
        // foreground state.
        Robolectric.buildService(KernelService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices(app, new HashSet<>()).contains(RestartLocalService.class.getName()));
        assertTrue(shadowOf(restart.get()).isForegroundStopped());
    }

    @Test
    public void screenOffOnWifiFetchesTheOnlineThemes() throws Exception {
        Application app = FreshApp.start();
        // A connected Wi-Fi network is made active before the screen-off broadcast, as the test
        // name requires.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // hot (2) and recommend (3), as the server replacement's themes.json holds them
        assertTrue(FreshApp.await(5, () -> !ThemeSyncManager.getSyncedThemeList(app, 2).isEmpty()
                && !ThemeSyncManager.getSyncedThemeList(app, 3).isEmpty()));
        // each request names the user's language, the install channel and its sub-channel
        for (String data : ApiServer.received()) {
            // Each body the server received is parsed as JSON. Only get_show_type requests are
            // checked; if none arrived, the loop asserts nothing.
            JSONObject request = new JSONObject(data);
            if (request.optString("action").equals("get_show_type")) {
                assertEquals(LocaleUtils.get().getLanguage(), request.getString("language"));
                assertEquals(InstallInfo.getChannel(), request.getString("ch"));
                assertEquals(InstallInfo.getSubChannel(), request.getString("sub_ch"));
            }
        }
    }

    @Test
    public void homeKeyClosesTheSplash() throws Exception {
        Application app = FreshApp.start();
        // a stored config with the splash ad off, read at the next process start: a new user's splash then stays
        assertTrue(FreshApp.await(5, () -> !PreferenceHelper.getString("SERVER_CONFIG_LOCAL_DATA", "").isEmpty()));
        // Overwrites the config the first start stored, with the splash advertisement set to 0.
        PreferenceHelper.setString("SERVER_CONFIG_LOCAL_DATA", "{\"status\":{},\"data\":{\"splash_page_advertisement\":0}}");
        // Dropping the cached ServerConfig makes the next access build it again from the stored
        // string.
        ReflectionHelpers.setStaticField(ServerConfig.class, "instance", null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the splash takes a home key from 2 s (wall clock) after it opened
        Thread.sleep(2000);
        // Two seconds after opening, the splash has still not finished by itself, so the finish
        // asserted below comes from the home key.
        assertFalse(splash.isFinishing());
        // The reason extra set to "homekey" is what makes this system-dialog broadcast a home key
        // press.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Closing on the home key must also start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestartedProcessReplacesThePeriodicJobOfTheLastOne() throws Exception {
        Application app = FreshApp.start();
        // a stored config with the job scheduler on, read at the next process start
        assertTrue(FreshApp.await(5, () -> !PreferenceHelper.getString("SERVER_CONFIG_LOCAL_DATA", "").isEmpty()));
        // Stores a config that enables the job scheduler before the two simulated processes run.
        PreferenceHelper.setString("SERVER_CONFIG_LOCAL_DATA", "{\"status\":{},\"data\":{\"enable_job_scheduler\":1}}");
        ReflectionHelpers.setStaticField(ServerConfig.class, "instance", null);

        // Two loops stand for two process starts. Each builds a new ApplicationEx on the same base
        // context and calls its scheduleJob reflectively, without running onCreate. Since exactly
        // one pending job is expected afterwards, the second call must replace the first job
        // rather than add a second one.
        for (int process = 0; process < 2; process++) {
            ApplicationEx next = new ApplicationEx();
            ReflectionHelpers.callInstanceMethod(ContextWrapper.class, next, "attachBaseContext",
                    ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
            ReflectionHelpers.callInstanceMethod(next, "scheduleJob");
        }
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void aContactsChangeDropsStarredNumbersThatAreNoLongerContacts() {
        Application app = FreshApp.start();
        // Registers the fake Contacts provider under the contacts authority, so the app's contact
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Only "5550199" matches the provider's row, which stores it as "555-0199". The number
        // check must therefore look past the dash for "Kept" to stay starred.
        CommUseManager.getInstance().save("5550100", "Gone");
        CommUseManager.getInstance().save("5550199", "Kept");

        // Notifying on the contacts URI stands in for the system reporting a contacts change.
        // Idling then lets the app react on the main looper.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> starred = CommUseManager.getInstance().getAll().stream().map(c -> c.number).collect(Collectors.toList());
        assertTrue(starred.contains("5550199"));
        assertFalse(starred.contains("5550100"));
    }

    /** The system contacts, holding one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same single row for any URI, projection, selection or sort order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY});
            // The row holds: name, a dashed number, contact id 1, no photo, and lookup key "kept".
            cursor.addRow(new Object[]{"Kept", "555-0199", "1", null, "kept"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType, insert, delete and update do nothing: insert returns null, and delete and
            // update report 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
