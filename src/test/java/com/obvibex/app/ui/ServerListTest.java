/*
 * Each test waits for the splash to finish its import, opens a list screen and waits until every
 * row has a delay result. It then clicks a row and checks where the choice was stored: the
 * multi-process MMKV "MAIN" store's selected-server key, mapped to a server id through the saved
 * config, and the Util singleton's preferences and flags. The last two tests start the V2Ray
 * service first and wait for it to connect. That way a switch either goes through the tunnel
 * restart or, when its ad never loads, is cancelled from the dialog.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obvibex.app.AppHost;
import com.obvibex.app.R;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.util.MmkvManager;
import com.google.android.gms.ads.AdsStandIn;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

/** The server lists (ServerList, ServerListActivity) and switching servers, after the splash has imported the backend's servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Util singleton taken from the splash; the tests read its preferences, need_restart_v2ray
     * flag, ad field and connection state after acting on the screens.
     */
    private Util storage;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Blocks until the splash sets api_checked, so the list screens never open before the
        // import has written the server store.
        AppHost.waitFor(() -> splash.api_checked, 10000);
        storage = Util.getInstance(splash);
    }

    /**
     * Runs after every test; the cancel test sets the ads helper's failLoads, which is why the
     * helper is reset here as well as the app stopped.
     */
    @After
    public void tearDown() {
        AdsStandIn.reset();
        AppHost.stopApp();
    }

    /** The screen with its rows once every server's delay test has answered. */
    private static RecyclerView rowsMeasured(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.RecyclerViewServerList);
        // All three rows must be bound and each ping label non-empty; the length check accepts
        // both outcomes of a delay test, a time or "fail".
        AppHost.waitFor(() -> rows.getChildCount() == 3 && ping(rows, 0).length() > 0
                && ping(rows, 1).length() > 0 && ping(rows, 2).length() > 0, 10000);
        return rows;
    }

    /**
     * The index is a child position of the RecyclerView, so it matches the server order only while
     * all three rows are laid out.
     */
    private static String ping(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.ping)).getText().toString();
    }

    /**
     * Clicks the row's info container rather than the row, then waits for the list activity, taken
     * from the RecyclerView's context, to start finishing, which is how a completed selection
     * shows.
     */
    private static void select(RecyclerView rows, int row) {
        rows.getChildAt(row).findViewById(R.id.info_container).performClick();
        AppHost.waitFor(() -> ((Activity) rows.getContext()).isFinishing(), 10000);
    }

    /**
     * Reads the selected guid straight from the same MMKV key that import and selection write.
     */
    private static String selected() {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString(MmkvManager.KEY_SELECTED_SERVER);
    }

    /**
     * Maps a guid to the backend's server id held in its saved config, so assertions compare ids
     * such as "3" rather than generated guids.
     */
    private static String serverId(String guid) {
        return MmkvManager.INSTANCE.decodeServerConfig(guid).getServerid();
    }

    @Test
    public void serverListShowsDelaysAndSelectsEvenAFailedServer() {
        ServerList screen = Robolectric.buildActivity(ServerList.class).setup().get();
        RecyclerView rows = rowsMeasured(screen);
        // Rows follow the imported order, and each must have a name and a flag drawable.
        String[] names = {"Germany", "Netherlands", "France"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.flag)).getDrawable());
        }
        // A reachable server shows a positive whole number followed by ms, e.g. "42ms"; a leading
        // 0 or an empty number fails the pattern.
        assertTrue(ping(rows, 0).matches("[1-9][0-9]*ms"));
        assertTrue(ping(rows, 1).matches("[1-9][0-9]*ms"));
        assertEquals("fail", ping(rows, 2)); // France's port is closed

        // Selecting the failed row still completes: both the MMKV guid and the selected_key
        // preference point at server 3.
        select(rows, 2);
        assertEquals("3", serverId(selected()));
        assertEquals("3", storage.pref.getString("selected_key", ""));
    }

    @Test
    public void serverListActivitySelectsThroughTheSameAdapter() {
        ServerListActivity screen = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // The second list screen stores server 2 and sets need_restart_v2ray, even though no
        // tunnel is running in this test.
        select(rowsMeasured(screen), 1);
        assertEquals("2", serverId(selected()));
        assertTrue(storage.need_restart_v2ray);
    }

    @Test
    public void switchWhileConnectedRestartsTheTunnelOnTheNewServer() throws Exception {
        // With a null prepare result, VpnService.prepare reports the permission as granted, so
        // startV2Ray can go on without a permission screen.
        ShadowVpnService.setPrepareResult(null);
        V2RayServiceManager.INSTANCE.startV2Ray(RuntimeEnvironment.getApplication());
        // The service start is only queued under Robolectric; it is run here, and only then can
        // the connection come up.
        AppHost.runStartedServices();
        AppHost.waitFor(() -> storage.v2RayIsConnected(), 5000);
        List<Boolean> states = new ArrayList<>();
        // Records every isRunning value from now on, so the test can see the tunnel go down and
        // back up during the switch.
        storage.mainViewModel.isRunning().observeForever(states::add);
        // Main is created and paused behind the list; it is resumed only after the selection, and
        // the restart's service start is awaited after that resume.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup().pause();

        select(rowsMeasured(Robolectric.buildActivity(ServerList.class).setup().get()), 1);
        main.resume();
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 8000);
        AppHost.runStartedServices();
        AppHost.waitFor(() -> storage.v2RayIsConnected(), 5000);
        assertEquals("2", serverId(selected()));
        // The message prints the recorded states; the check needs a true and a false among them
        // and a true last, e.g. [true, false, true] passes while [true, false] fails.
        assertTrue(states.toString(), states.containsAll(List.of(true, false)) && states.get(states.size() - 1));
        // The flag must be back to false once the restart has happened.
        assertFalse(storage.need_restart_v2ray);
    }

    @Test
    public void cancelledSwitchWhileConnectedKeepsTheServer() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        V2RayServiceManager.INSTANCE.startV2Ray(RuntimeEnvironment.getApplication());
        AppHost.runStartedServices();
        AppHost.waitFor(() -> storage.v2RayIsConnected(), 5000);
        String before = selected();
        // the switch's ad has not loaded, so the list waits in its "Changing Server" dialog
        storage.mInterstitialAd = null;
        // With no cached ad and every load failing, nothing ends the dialog except the user.
        AdsStandIn.failLoads = true;
        ServerList screen = Robolectric.buildActivity(ServerList.class).setup().get();

        rowsMeasured(screen).getChildAt(1).findViewById(R.id.info_container).performClick();
        // The latest dialog is the one the click opened; its negative button cancels the switch.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // waitFor returns false when its timeout passes without the condition, so this asserts the
        // list never finished.
        assertFalse(AppHost.waitFor(screen::isFinishing, 5000)); // longer than config.select_server_time
        // A cancelled switch leaves both the selection and need_restart_v2ray as they were.
        assertEquals(before, selected());
        assertFalse(storage.need_restart_v2ray);
    }
}
