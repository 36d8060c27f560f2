/*
 * Checks three jobs that run against the local server after a fresh app start: fetching and
 * storing the server config, posting the daily retention report, and posting the install-referrer
 * channel. Tests wait with FreshApp.await on preferences or on the posts the server has received.
 * Posts of one type are counted against a count taken first, since the server may already hold
 * posts from earlier tests.
 */
package com.altetec.dialer.callsplash.colorphone.server;

import android.app.Application;
import android.content.Intent;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.activity.SplashActivity;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;

import localserver.ApiServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Server config, the daily retention report and the install referrer, through the server replacement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerJobsTest {

    @BeforeClass
    public static void server() {
        System.setProperty("colorphone.server", ApiServer.start(0));
    }

    private static List<JSONObject> posts(String type) {
        // Parses each received body as JSON. A body that is not JSON fails with an unchecked
        // exception, because the lambda cannot throw a checked one. optString gives "" for a
        // missing type, so such posts never match. Order is kept, so index before is the first
        // post made after the count.
        return ApiServer.received().stream().map(data -> {
            try {
                return new JSONObject(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).filter(post -> type.equals(post.optString("type"))).collect(Collectors.toList());
    }

    @Test
    public void firstStartFetchesAppliesAndStoresTheServerConfig() throws Exception {
        FreshApp.start();
        assertTrue(FreshApp.await(5, () -> !PreferenceHelper.getString("SERVER_CONFIG_LOCAL_DATA", "").isEmpty()));
        // config.json holds 5000 against the built-in 6000
        assertEquals(5000, ServerConfig.getInstance().splashAdShowTime());
        assertTrue(PreferenceHelper.getString("SERVER_CONFIG_LOCAL_DATA", "").contains("\"splash_ad_show_time\":5000"));
        // A non-zero time shows that the fetch was recorded as well as its data stored.
        assertTrue(PreferenceHelper.getLong("CONFIG_UPDATE_LAST_TIME", 0) > 0);
    }

    @Test
    public void theRetentionReportGoesOutOnceADay() throws Exception {
        // Counted before the start so that only posts from this run are compared.
        int before = posts("retention").size();
        FreshApp.start();
        // 2 s after the start, then the report's own 15 s delay; a report that went through ends its posting state
        assertTrue(FreshApp.await(25, () -> posts("retention").size() > before
                && PreferenceHelper.getInt("retention_day", 0) == DateHelper.getTodayDayInYear()
                && !PreferenceHelper.getBoolean("retention_posting", true)));
        // later the same day (an activity or a screen-on asks again): no new post is started
        RetentionReporter.reportRetention();
        // The posting flag, cleared when the first report went through, is still false right after
        // the second request.
        assertFalse(PreferenceHelper.getBoolean("retention_posting", true));
    }

    @Test
    public void aReferrerAfterTheFirstSplashPostsItsChannelOnce() throws Exception {
        Application app = FreshApp.start();
        int before = posts("aid_sig_ch").size();
        // arrives on a fresh install before any splash: kept for later, not posted
        app.sendBroadcast(referrer("channel=early"));
        // Runs the splash through its whole lifecycle; the wait below confirms it counted as a
        // splash.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        assertTrue(FreshApp.await(5, () -> PreferenceHelper.getInt("splash_count", 0) > 0));

        // This second referrer, sent after the splash, is the one expected to post. "spring+sale"
        // checks how the '+' comes out.
        app.sendBroadcast(referrer("channel=fb_ads&sub_ch=spring+sale"));
        assertTrue(FreshApp.await(5, () -> posts("aid_sig_ch").size() > before));
        // A later referrer follows. The half-second sleep gives it time to post, and the count
        // below must still show only one new post.
        app.sendBroadcast(referrer("channel=late"));
        Thread.sleep(500);

        List<JSONObject> posted = posts("aid_sig_ch");
        assertEquals(before + 1, posted.size());
        JSONObject post = posted.get(before);
        assertEquals("fb_ads", post.getString("ch"));
        // The '+' becomes a space in the referrer as posted and an underscore in sub_ch:
        // "spring+sale" gives "spring sale" and "spring_sale".
        assertEquals("spring_sale", post.getString("sub_ch"));
        assertEquals("channel=fb_ads&sub_ch=spring sale", post.getString("referrer"));
    }

    /**
     * Builds the INSTALL_REFERRER broadcast, addressed to the app's own package, with the query
     * string in the referrer extra.
     */
    private static Intent referrer(String referrer) {
        return new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.altetec.dialer.callsplash.colorphone").putExtra("referrer", referrer);
    }
}
