/*
 * Opens MainActivity under Robolectric and finds its theme fragments by polling the fragment
 * manager, since they are not ready right after setup. The HOT-tab tests first clear the stored
 * list in the ThemeSyncManager-syncedThemes2 prefs so each load asks a server. They then follow
 * the list through ThemeStorage, the adapter's count and onRefresh, and setSyncTime moves the
 * stored date to either side of the four-hour window. themeServer reads its reply from a
 * one-element array on each request, so a test can change the answer between refreshes, and a
 * latch holds every reply until released. The CLASSIC test walks the built-in grid to a detail
 * screen and to a store page.
 */
package com.altetec.dialer.callsplash.colorphone.theme;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.LocalThemeFragment;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.activity.OnlineThemeListFragment;
import com.altetec.dialer.callsplash.colorphone.activity.ThemeDetailActivity;
import com.altetec.dialer.callsplash.colorphone.bean.ThemeItem;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.fentedex.onlinethemes.api.ThemeFileApi;
import com.fentedex.onlinethemes.sync.ThemeStorage;
import com.fentedex.onlinethemes.theme.OnlineTheme;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme page of the main screen: the CLASSIC tab's built-in themes, and the HOT tab whose list comes
 * from the server replacement's api.php (a second load within 4 h comes from the stored list) and whose
 * download button stores the theme's file; a theme server held by the test sends the replies that carry no
 * themes and holds a reply while two screens ask for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTabsTest {

    /**
     * Base address of the shared local server; tests that switch to themeServer set the property
     * back to it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = localserver.ApiServer.start(0);
        System.setProperty("colorphone.server", server);
    }

    /** PreferenceHelper outlives this test's Application (one class loader for all tests): leave it as a new install has it. */
    @After
    public void clearPrefs() {
        FreshApp.clearPrefs();
    }

    @Test
    public void hotTabListsTheServersThemesAndReloadsFromTheCacheWithinFourHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnlineThemeListFragment hot = openHotTab();
        RecyclerView list = hot.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The three themes come back in server order and are stored under list type 2, the same
        // url_type that openHotTab matches.
        assertEquals("[hot_aurora, hot_sunset, hot_ocean]", ids(ThemeStorage.getSyncedThemeList(app, 2)));
        // Cover URLs are stored as absolute addresses on the same server.
        assertTrue(ThemeStorage.getSyncedThemeList(app, 2).get(0).img_v.startsWith(server + "/themes/cover/"));

        // Stored 3 h 59 min ago, holding one theme only: a pull to refresh shows it at once, without the server.
        List<OnlineTheme> one = ThemeStorage.getSyncedThemeList(app, 2).subList(0, 1);
        ThemeStorage.markSyncedThemes(app, new ArrayList<>(one), 2);
        // 239 minutes back: (4 * 60 - 1) * 60 * 1000 = 14,340,000 ms, one minute inside the
        // window.
        setSyncTime(app, System.currentTimeMillis() - (4 * 60 - 1) * 60 * 1000L);
        hot.onRefresh();
        // Checked with no wait, so the cached list must reach the adapter before onRefresh
        // returns.
        assertEquals(1, list.getAdapter().getItemCount());

        // Stored 4 h 1 min ago: the list comes from the server again.
        setSyncTime(app, System.currentTimeMillis() - (4 * 60 + 1) * 60 * 1000L);
        hot.onRefresh();
        // Just after the refresh the single cached item still shows; the server's three arrive
        // later, which waitFor then sees.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aReplyWithoutThemesEndsTheSpinnerAndTheTabLoadsAgain() throws Exception {
        // The first three characters are the HTTP status and the body starts after the space; the
        // array lets the handler read whichever reply the loop last stored.
        String[] reply = {"200 <html>busy</html>"};
        // A latch already at zero lets every reply through at once.
        System.setProperty("colorphone.server", themeServer(reply, new CountDownLatch(0)));
        try {
            OnlineThemeListFragment hot = openHotTab();
            SwipeRefreshLayout spinner = hot.getView().findViewById(R.id.swipe_refresh_layout);
            // An HTML body holds no theme list: the spinner must stop and the failed view must
            // show.
            waitFor(() -> !spinner.isRefreshing());
            assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.failed).getVisibility());
            // The cases are a server error, a non-zero status code, a missing status, missing data
            // and null data; if any of them left the spinner on, the loop would stall in waitFor.
            for (String bad : new String[]{"503 {}", "200 {\"status\":{\"code\":4},\"data\":[]}", "200 {\"data\":[]}",
                    "200 {\"status\":{\"code\":0}}", "200 {\"status\":{\"code\":0},\"data\":null}"}) {
                reply[0] = bad;
                hot.onRefresh();
                waitFor(() -> !spinner.isRefreshing());
            }
            System.setProperty("colorphone.server", server);
            // Back on the shared server the same fragment loads three themes, so the failures
            // above left it able to load again.
            hot.onRefresh();
            waitFor(() -> ((RecyclerView) hot.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        } finally {
            System.setProperty("colorphone.server", server);
        }
    }

    @Test
    public void twoScreensAskingForTheHotListWhileItLoadsBothGetIt() throws Exception {
        // The latch holds the reply so that the second screen asks while the first request is
        // still pending.
        CountDownLatch held = new CountDownLatch(1);
        System.setProperty("colorphone.server", themeServer(new String[]{"200 {\"status\":{\"code\":0},\"data\":"
                + "[{\"id\":\"a\",\"url\":\"http://127.0.0.1/a.jpg\"},{\"id\":\"b\",\"url\":\"http://127.0.0.1/b.jpg\"}]}"}, held));
        try {
            RecyclerView first = openHotTab().getView().findViewById(R.id.recycler_view);
            RecyclerView second = openHotTab().getView().findViewById(R.id.recycler_view);
            // Released only after both tabs are open, so both requests are in flight together.
            held.countDown();
            waitFor(() -> first.getAdapter().getItemCount() == 2 && second.getAdapter().getItemCount() == 2);
        } finally {
            // Counting down again in finally frees a handler still waiting if an assert fails;
            // counting down a latch already at zero does nothing.
            held.countDown();
            System.setProperty("colorphone.server", server);
        }
    }

    @Test
    public void downloadButtonStoresTheThemeFileAndMarksItDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnlineThemeListFragment hot = openHotTab();
        RecyclerView list = hot.getView().findViewById(R.id.recycler_view);
        // The holder for row 0 exists only after layout, so the wait covers it as well as the
        // count.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String url = server + "/themes/media/hot_aurora.jpg";
        // The file must be absent first, so the checks after the click prove that the click
        // downloaded it.
        assertFalse(new File(ThemeFileApi.getThemeFilePath(app, url)).exists());

        row.findViewById(R.id.iv_download).performClick();
        // The download counts as done once the theme is in the downloaded list and both the button
        // and the progress view on the row are gone.
        waitFor(() -> ids(ThemeStorage.getDownloadedThemeList(app)).equals("[hot_aurora]")
                && row.findViewById(R.id.iv_download).getVisibility() == View.GONE
                && row.findViewById(R.id.progress_download).getVisibility() == View.GONE);
        File stored = new File(ThemeFileApi.getThemeFilePath(app, url));
        // The stored file keeps the URL's last path segment as its name and matches the served
        // file's length.
        assertEquals("hot_aurora.jpg", stored.getName());
        assertEquals(new File("stubs/localserver/data/themes/media/hot_aurora.jpg").length(), stored.length());
        assertTrue(ThemeFileApi.themeFileExists(app, url));

        // Tapping the card opens the detail screen with that theme.
        row.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hot_aurora", ((OnlineTheme) detail.getSerializableExtra("DATA_SOURCE")).id);
    }

    @Test
    public void classicTabOpensBuiltInThemesAndSendsTheReaperThemeToItsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.setBoolean("call_flash_on", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array, because the lambda cannot assign a local variable but can set an
        // array slot.
        LocalThemeFragment[] classic = new LocalThemeFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                // A fragment without a view is not ready for findViewById, so the loop keeps
                // waiting until one has its view.
                if (f instanceof LocalThemeFragment && f.getView() != null) {
                    classic[0] = (LocalThemeFragment) f;
                }
            }
            return classic[0] != null;
        });
        RecyclerView grid = classic[0].getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(8, grid.getAdapter().getItemCount()); // the ad slot stays out: no ad fills

        // The neon theme (sub-theme 3) opens its detail screen; "set" makes it the call theme.
        grid.getLayoutManager().scrollToPosition(6);
        waitFor(() -> grid.findViewHolderForAdapterPosition(6) != null);
        View neon = grid.findViewHolderForAdapterPosition(6).itemView;
        neon.performClick();
        Intent toDetail = shadowOf(app).getNextStartedActivity();
        ThemeItem item = (ThemeItem) toDetail.getSerializableExtra("DATA_SOURCE");
        assertEquals(2, item.category);
        assertEquals(3, item.subType);
        Robolectric.buildActivity(ThemeDetailActivity.class, toDetail).setup().get()
                .findViewById(R.id.layout_bottom).performClick();
        assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
        assertEquals(2, PreferenceHelper.getInt("CALL_FLASH_CATEGORY", -1));
        assertEquals(3, PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", -1));
        // The result page started by set is taken off the queue, so the next started intent read
        // below is the store page.
        shadowOf(app).getNextStartedActivity();
        // The grid rebinds and shows the selection mark on the neon card once it is the call
        // theme.
        waitFor(() -> grid.findViewHolderForAdapterPosition(6) != null
                && grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);

        // The reaper theme lives in a companion app: not installed, so its store page opens.
        grid.getLayoutManager().scrollToPosition(1);
        // The reaper theme sits at position 1; with no companion app installed, the tap is
        // expected to open a VIEW intent to its store listing.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=com.call_theme.skull.grim_reaper"));
    }

    private static OnlineThemeListFragment openHotTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the stored HOT list makes the new tab load from the server instead of the
        // cache.
        app.getSharedPreferences("ThemeSyncManager-syncedThemes2", 0).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OnlineThemeListFragment[] hot = new OnlineThemeListFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                // url_type 2 picks the HOT tab among the list fragments, matching the list type
                // ThemeStorage is read with.
                if (f instanceof OnlineThemeListFragment && f.getArguments().getInt("url_type") == 2 && f.getView() != null) {
                    hot[0] = (OnlineThemeListFragment) f;
                }
            }
            return hot[0] != null;
        });
        return hot[0];
    }

    /** A theme server that answers every post, once the latch is down, with the reply's HTTP code and the body after it. */
    private static String themeServer(String[] reply, CountDownLatch held) throws IOException {
        // Binds to the loopback address, with port 0 for a free port and the default backlog.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            try {
                // Every request blocks here until the test counts the latch down; an interrupt is
                // rethrown as IOException, the only checked exception a handler may throw.
                held.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // For "503 {}", substring(4) gives the body {} and the first three characters give
            // status 503.
            byte[] body = reply[0].substring(4).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(reply[0].substring(0, 3)), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static void setSyncTime(Application app, long time) {
        // date is the stored time that the four-hour check measures the list's age from.
        app.getSharedPreferences("ThemeSyncManager-syncedThemes2", 0).edit().putLong("date", time).commit();
    }

    /**
     * Joins the ids in list order as [a, b, c], the form the asserts compare against.
     */
    private static String ids(List<OnlineTheme> themes) {
        List<String> ids = new ArrayList<>();
        for (OnlineTheme t : themes) {
            ids.add(t.id);
        }
        return ids.toString();
    }
}
