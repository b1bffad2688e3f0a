/*
 * Runs the Starter splash through its main paths. A first open fetches the config, saves it and
 * the domain, and shows Privacy, while a later open goes straight to UserInfo. An unreachable
 * config address with nothing cached shows an Internet Error dialog, and a notification intent
 * opens its link. Two tests cover the open ad: it stays hidden if the splash is gone before it
 * loads, and it is shown when another screen is destroyed in the background while the splash
 * loads. Time moves only when a test calls advance or runUntil.
 */
package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdsStandIn;
import com.obvibex.app.AppHost;
import com.obvibex.backend.LocalBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    private static Intent nextActivity(Activity activity) {
        // Lets timers and the network run until Starter has started an activity, then takes that
        // intent off the queue.
        EarlierApp.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstOpenFetchesTheConfigThenShowsPrivacy() throws Exception {
        LocalBackend backend = AppHost.backend();
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();

        assertEquals(Privacy.class.getName(), nextActivity(starter).getComponent().getClassName());
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", 0);
        // The saved config is the backend's JSON, whose first conns entry is Germany.
        assertEquals("Germany", new JSONObject(pref.getString("app_file_json", null)).getJSONArray("conns").getJSONObject(0).getString("name"));
        assertEquals(backend.configAddress() + "/free_dom", pref.getString("domain", null));
        assertEquals("4", backend.lastHeaders("free_dom").get("version"));
        AppHost.advance(Duration.ofSeconds(5)); // the app-open manager's late fallback does not open a second screen
        // null means nothing was started after nextActivity took the Privacy intent off the queue.
        assertNull(shadowOf(starter).getNextStartedActivity());
    }

    @Test
    public void laterOpenGoesStraightToUserInfo() throws Exception {
        AppHost.backend();
        // An open_counts of 1 in the timers preferences marks an earlier open, which sends Starter
        // straight to UserInfo.
        RuntimeEnvironment.getApplication().getSharedPreferences("timers", 0).edit().putInt("open_counts", 1).apply();
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();

        assertEquals(UserInfo.class.getName(), nextActivity(starter).getComponent().getClassName());
    }

    /** The app's config as the app saved it, before a screen is opened. */
    private static void configSaved() throws Exception {
        AppHost.backend();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", 0);
        // Waits until app_file_json is saved, then resets the ads helper before any screen opens.
        EarlierApp.runUntil(() -> pref.contains("app_file_json"));
        AdsStandIn.reset();
    }

    /** The splash created, started and resumed as a phone does, before the main looper runs: its open ad is still loading. */
    private static ActivityController<Starter> splashLoadingItsOpenAd() {
        return Robolectric.buildActivity(Starter.class).create().start().postCreate(null).resume();
    }

    private static boolean openAdShown() {
        return AdsStandIn.shown.stream().anyMatch(ad -> ad.startsWith("app_open:"));
    }

    @Test
    public void theOpenAdThatLoadsAfterTheUserLeftTheSplashIsNotShown() throws Exception {
        configSaved();
        // The splash is destroyed before the clock moves, so its ad can only finish loading after
        // the user has left.
        splashLoadingItsOpenAd().pause().stop().destroy();

        // Five seconds gives any late load and show time to run.
        AppHost.advance(Duration.ofSeconds(5));
        assertFalse(openAdShown());
    }

    @Test
    public void aScreenThatAndroidClosesInTheBackgroundLeavesTheSplashItsOpenAd() throws Exception {
        configSaved();
        // The user leaves the app from a screen, then opens it again at the splash; Android closes the earlier screen meanwhile.
        ActivityController<Privacy> background = Robolectric.buildActivity(Privacy.class).setup().pause().stop();
        // A second passes with Privacy stopped before the splash is opened.
        AppHost.advance(Duration.ofSeconds(1));
        splashLoadingItsOpenAd();
        // Privacy is destroyed only after the splash is resumed, and its teardown must leave the
        // splash's open ad to be shown.
        background.destroy();

        AppHost.advance(Duration.ofSeconds(1));
        assertTrue(openAdShown());
    }

    @Test
    public void withoutConfigServerOrCachedConfigTheInternetErrorShows() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, which closes again when the try block ends, so nothing
        // listens at the address built from it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The config address is taken from this system property; AppHost.backend is not called, so
        // there is no cached config either.
        System.setProperty("ralledor.config.address", "http://" + LocalBackend.HOST + ":" + closedPort);
        Robolectric.buildActivity(Starter.class).setup();

        EarlierApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internet Error", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void notificationLinkOpensTheLink() throws Exception {
        AppHost.backend();
        // With notf set to "link", Starter starts a view intent for the link extra during setup,
        // so no clock advance is needed before reading it.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), Starter.class)
                .putExtra("notf", "link").putExtra("link", "https://news.example/offer");
        Starter starter = Robolectric.buildActivity(Starter.class, notification).setup().get();

        Intent link = shadowOf(starter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example/offer", link.getDataString());
    }
}
