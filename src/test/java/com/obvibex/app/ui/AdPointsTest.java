/*
 * Each test starts the app from the splash screen with a chosen init answer from the fake backend
 * (init.json, init-check-server.json or init-before-connect.json) and walks to one ad point: app
 * open at launch, the server check, a server switch, the connect button, the menu button or the
 * disconnect dialog. It then compares the ordered list AdsStandIn.shown with the expected ads and
 * checks the next screen or state. Every point is run a second time with AdsStandIn.failLoads set.
 * setUp and tearDown both reset AdsStandIn, so neither the recorded list nor the failure flag
 * carries over between tests.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdsStandIn;
import com.obvibex.app.AppHost;
import com.obvibex.app.R;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.util.MmkvManager;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

/** Each ad point shows the ad that the backend's `ads` names and then goes on; with every ad load failing it still goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdPointsTest {
    /** The backend's admob units end in 1 (interstitial), 3 (rewarded), 5 (rewarded interstitial), 9 (app open). */
    private static final String UNIT = "ca-app-pub-0000000000000000/100000000";

    @Before
    public void setUp() {
        AdsStandIn.reset();
    }

    @After
    public void tearDown() {
        // The reset comes before stopping the app, so the next test never sees this test's
        // recorded ads.
        AdsStandIn.reset();
        AppHost.stopApp();
    }

    /** Runs the splash with the backend answering `init` with the given file; returns the screen that it opens. */
    private static <T extends Activity> T fromSplash(String init) throws Exception {
        // The answer is registered before the splash starts, so the splash's init request gets
        // this file.
        AppHost.backend().answer("init", 200, init);
        // T is inferred from the caller's variable, so the unchecked result is cast there. A wrong
        // screen fails with a ClassCastException at the call site.
        return AppHost.fromSplash();
    }

    private static String state(Main main) {
        // tv_test_state is the only place these tests read the connection state, as text such as
        // "Connected" or "Not Connected".
        return ((TextView) main.findViewById(R.id.tv_test_state)).getText().toString();
    }

    /** Taps connect; returns the ads shown before the VPN permission is asked for, then grants it and waits for "Connected". */
    private static List<String> connect(Main main) throws Exception {
        main.findViewById(R.id.fab).performClick();
        // The test peeks rather than takes, so the request stays queued for the next line. It
        // waits because an ad shown on connect can delay the permission request.
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // List.copyOf freezes the ads at this moment, so an ad shown after the permission is
        // granted is not in the returned list.
        List<String> before = List.copyOf(AdsStandIn.shown);
        AppHost.grantVpnPermission(main, request);
        // This runs the service that the granted connect started. Only then can the state reach
        // "Connected".
        AppHost.runStartedServices();
        assertTrue(AppHost.waitFor(() -> state(main).equals("Connected"), 5000));
        return before;
    }

    @Test
    public void splashShowsTheAppOpenAdThenOpensMain() throws Exception {
        assertTrue(fromSplash("init.json") instanceof Main);
        // Exactly one entry: the app-open unit is the one ending in 9, and no other ad point fires
        // before Main.
        assertEquals(List.of("app_open:" + UNIT + "9"), AdsStandIn.shown);
    }

    @Test
    public void splashWaitsPastItsTimerForTheAppOpenAdOnScreen() throws Exception {
        // This sets up the backend without choosing an init file. The splash is then built by
        // hand, so the test can step the main looper itself.
        AppHost.backend();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Once api_checked is true, the splash has its init answer and its countdown can run.
        assertTrue(AppHost.waitFor(() -> splash.api_checked, 10000));
        // Runs at most 100 main-looper tasks, one at a time, and stops as soon as an ad is
        // recorded. The splash is therefore caught with the ad on screen, before any later task
        // such as the ad's close has run.
        for (int i = 0; i < 100 && AdsStandIn.shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the splash's countdown, then the ad shows
        }
        assertEquals(List.of("app_open:" + UNIT + "9"), AdsStandIn.shown);
        new AppOpenTimeoutAction(splash).call(4L); // the splash's timer ends with the ad still on screen
        // Neither a started activity nor finishing: the ended timer must not leave while the ad
        // shows.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idle(); // the user closes the ad
        // Main starts only after the looper drains and the ad's close has run.
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainWhenTheAppOpenAdFails() throws Exception {
        // Every ad load fails, so nothing is recorded, yet the splash still reaches Main.
        AdsStandIn.failLoads = true;
        assertTrue(fromSplash("init.json") instanceof Main);
        assertTrue(AdsStandIn.shown.isEmpty());
    }

    /** The server check's ad (then Main), and while connected a server switch's ad (then the list closes on the new server). */
    private static void checkThenSwitchServer() throws Exception {
        // This init answer sends the splash to CheckServers instead of Main.
        CheckServers check = fromSplash("init-check-server.json");
        AppHost.runStartedServices();
        assertTrue(AppHost.waitFor(check::isFinishing, 10000));
        assertEquals(Main.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // The VPN started for the check must be down before the test starts its own connection
        // below.
        assertTrue(AppHost.waitFor(() -> !V2RayServiceManager.INSTANCE.isRunnig(check), 5000));

        Util storage = Util.getInstance(check);
        // A null prepare result makes VpnService.prepare report the permission as already held.
        // startV2Ray then needs no consent screen.
        ShadowVpnService.setPrepareResult(null);
        V2RayServiceManager.INSTANCE.startV2Ray(RuntimeEnvironment.getApplication());
        AppHost.runStartedServices();
        // The switch below must happen while connected, which is the case that shows an ad.
        assertTrue(AppHost.waitFor(storage::v2RayIsConnected, 5000));
        ServerList list = Robolectric.buildActivity(ServerList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.RecyclerViewServerList);
        // With three rows, the row at index 1 is the second server, whose server id the assertion
        // below expects to be "2".
        AppHost.waitFor(() -> rows.getChildCount() == 3, 10000);
        rows.getChildAt(1).findViewById(R.id.info_container).performClick();
        assertTrue(AppHost.waitFor(list::isFinishing, 10000));
        // Reads the selected guid straight from the MAIN MMKV store in multi-process mode.
        String selected = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString(MmkvManager.KEY_SELECTED_SERVER);
        assertEquals("2", MmkvManager.INSTANCE.decodeServerConfig(selected).getServerid());
        // Picking a server while connected flags the running VPN for a restart.
        assertTrue(storage.need_restart_v2ray);
    }

    @Test
    public void serverCheckAndSwitchShowTheirAdsThenGoOn() throws Exception {
        checkThenSwitchServer();
        // The ads in order: app open at the splash, an interstitial after the server check, and an
        // interstitial on the server switch.
        assertEquals(List.of("app_open:" + UNIT + "9", "interstitial:" + UNIT + "1", "interstitial:" + UNIT + "1"), AdsStandIn.shown);
    }

    @Test
    public void serverCheckAndSwitchGoOnWhenAdsFail() throws Exception {
        AdsStandIn.failLoads = true;
        checkThenSwitchServer();
        assertTrue(AdsStandIn.shown.isEmpty());
    }

    @Test
    public void beforeConnectAdShowsAndClosesThenTheVpnConnects() throws Exception {
        Main main = fromSplash("init-before-connect.json");
        // The tap records the rewarded ad at once, before any looper idle.
        main.findViewById(R.id.fab).performClick();
        assertEquals(List.of("app_open:" + UNIT + "9", "rewarded:" + UNIT + "3"), AdsStandIn.shown);
        assertNull(shadowOf(main).peekNextStartedActivityForResult()); // nothing starts while the ad is on screen
        shadowOf(Looper.getMainLooper()).idle(); // the user closes the ad
        // Only after the ad closes is there a permission request to grant.
        AppHost.grantVpnPermission(main, shadowOf(main).getNextStartedActivityForResult());
        AppHost.runStartedServices();
        assertTrue(AppHost.waitFor(() -> state(main).equals("Connected"), 5000));
    }

    @Test
    public void beforeConnectWithAdsFailingStillConnects() throws Exception {
        AdsStandIn.failLoads = true;
        // connect() itself asserts "Connected". The empty list shows that no ad came before the
        // permission request.
        assertTrue(connect(fromSplash("init-before-connect.json")).isEmpty());
    }

    /** Taps the menu button; returns whether the drawer started to slide open. */
    private static boolean openMenu(Main main) {
        // The listener is added before the tap so it sees every state change. STATE_SETTLING means
        // the drawer began to move, so the test need not wait for the animation to end.
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                states.add(state);
            }
        });
        main.findViewById(R.id.leftMenuBtn).performClick();
        // Idling lets the ad's close and the drawer opening both run.
        shadowOf(Looper.getMainLooper()).idle();
        return states.contains(DrawerLayout.STATE_SETTLING);
    }

    @Test
    public void menuButtonShowsItsAdAndOpensTheDrawer() throws Exception {
        Main main = fromSplash("init.json");
        // Clearing drops the splash's app-open ad, so only the menu's ad remains to check.
        AdsStandIn.shown.clear();
        assertTrue(openMenu(main));
        assertEquals(List.of("interstitial:" + UNIT + "1"), AdsStandIn.shown);
    }

    @Test
    public void menuButtonOpensTheDrawerWhenAdsFail() throws Exception {
        AdsStandIn.failLoads = true;
        assertTrue(openMenu(fromSplash("init.json")));
        assertTrue(AdsStandIn.shown.isEmpty());
    }

    /** Connects, taps the connect button again; returns the disconnect dialog once its Disconnect button is enabled. */
    private static AlertDialog askToDisconnect(Main main) throws Exception {
        // The dialog only appears when already connected.
        connect(main);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.fab).isShown(), 10000));
        // Clearing removes the app-open ad and any connect ad, so only the dialog's ad is
        // compared.
        AdsStandIn.shown.clear();
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void disconnect(Main main, Button button) {
        // The Disconnect button can start disabled, so the test waits for it to become enabled
        // before tapping.
        assertTrue(AppHost.waitFor(button::isEnabled, 5000));
        button.performClick();
        // Both the screen state and the service manager must show the VPN down.
        assertTrue(AppHost.waitFor(() -> state(main).equals("Not Connected"), 5000));
        assertFalse(V2RayServiceManager.INSTANCE.isRunnig(main));
    }

    @Test
    public void disconnectDialogShowsItsAdThenDisconnects() throws Exception {
        Main main = fromSplash("init.json");
        AlertDialog dialog = askToDisconnect(main);
        assertEquals(List.of("rewarded_interstitial:" + UNIT + "5"), AdsStandIn.shown);
        // The neutral button is the dialog's Disconnect.
        disconnect(main, dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void disconnectDialogWithAdsFailingStillDisconnects() throws Exception {
        AdsStandIn.failLoads = true;
        Main main = fromSplash("init.json");
        Button button = askToDisconnect(main).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(button.isEnabled()); // until config.ads_disconnect_wait_time has passed
        disconnect(main, button);
        assertTrue(AdsStandIn.shown.isEmpty());
    }

    @Test
    public void disconnectDialogWhoseNativeAdFailsLetsDisconnectAtOnce() throws Exception {
        AdsStandIn.failLoads = true;
        Main main = fromSplash("init.json");
        main.storage.admobInterstitialAdUnit = null; // no full-screen ad: the dialog's native ad instead
        Button button = askToDisconnect(main).getButton(DialogInterface.BUTTON_NEUTRAL);
        // Enabled at once here, unlike the failing full-screen ad case, where it stays disabled
        // for the wait time.
        assertTrue(button.isEnabled());
        disconnect(main, button);
    }
}
