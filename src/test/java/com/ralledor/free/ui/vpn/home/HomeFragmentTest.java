/*
 * Robolectric tests of connecting and disconnecting from the home screen. connectToFirstServer
 * drives one connection flow and is also used by other test classes. It taps connect, dismisses
 * the servers screen's dialog, taps the first listed server, and waits until either the ping or
 * the bad-connection text is shown. The tests then read the state the app stores in shared
 * preferences and the connect label.
 */
package com.ralledor.free.ui.vpn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvibex.app.AppHost;
import com.obvibex.app.service.V2RayServiceManager;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    /**
     * On the home screen, taps connect, closes the servers screen's message, picks the first server of the first
     * tab, and lets Android do its part until the check of the connected screen is done.
     */
    public static UserInfo connectToFirstServer(UserInfo userInfo) {
        userInfo.findViewById(R.id.connect).performClick();
        // Tapping connect with no connection opens the servers screen with an alert dialog that
        // must be closed first.
        EarlierApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ViewGroup list = userInfo.findViewById(R.id.serversList);
        // The server rows are filled asynchronously, so the list must be shown and hold at least
        // one child before the tap.
        EarlierApp.runUntil(() -> list.isShown() && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Either view means the connection check has finished, whether it succeeded or failed.
        EarlierApp.vpnUntil(userInfo, () -> shown(userInfo, R.id.PING) || shown(userInfo, R.id.BAD_CONNECTION_TEXT));
        return userInfo;
    }

    /**
     * A view that is not in the current layout counts as not shown.
     */
    static boolean shown(UserInfo userInfo, int id) {
        View view = userInfo.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void connectingEndsConnectedWithTheMeasuredPing() throws Exception {
        UserInfo userInfo = connectToFirstServer(EarlierApp.openUserInfo());

        // The ping text has two spaces after the colon and a whole number of milliseconds, for
        // example "Ping :  42ms".
        assertTrue(((TextView) userInfo.findViewById(R.id.PING)).getText().toString().matches("Ping :  \\d+ms"));
        assertTrue(V2RayServiceManager.INSTANCE.isRunnig(userInfo));
        // The first row of the first tab is Germany, stored under servername in "kotlin-pref".
        assertEquals("Germany", userInfo.getSharedPreferences("kotlin-pref", 0).getString("servername", null));
        assertEquals(userInfo.getString(R.string.disconnect_ask), ((TextView) userInfo.findViewById(R.id.connect_state)).getText().toString());
    }

    @Test
    public void theDisconnectDialogEndsDisconnected() throws Exception {
        UserInfo userInfo = connectToFirstServer(EarlierApp.openUserInfo());
        // Tapping connect while connected opens a disconnect dialog instead of the servers screen.
        userInfo.findViewById(R.id.connect).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View confirm = dialog.findViewById(R.id.disconnect_confirm);
        // The confirm button is not enabled at first, so the test waits for it before clicking.
        EarlierApp.vpnUntil(userInfo, confirm::isEnabled);
        confirm.performClick();

        EarlierApp.vpnUntil(userInfo, () -> !V2RayServiceManager.INSTANCE.isRunnig(userInfo));
        assertFalse(dialog.isShowing());
        assertEquals(userInfo.getString(R.string.tap_to_connect), ((TextView) userInfo.findViewById(R.id.connect_state)).getText().toString());
    }

    @Test
    public void aServerThatDoesNotConnectInTimeFailsOverToTheNextOne() throws Exception {
        // The first server's config is one that the V2Ray core cannot run: its tunnel never comes up.
        UserInfo userInfo = EarlierApp.openUserInfo(config -> config.getJSONArray("conns").getJSONObject(0)
                .put("no", "custom").put("address", new JSONObject().put("outbounds", new org.json.JSONArray()).toString()));
        connectToFirstServer(userInfo);

        // When the first server times out, the app shows this toast and moves to the next server.
        assertEquals("Failed,Going to next server,please wait...!", ShadowToast.getTextOfLatestToast());
        // Index 1 is the same current_server value that picking Netherlands from the list stores,
        // and it is the server that then connects.
        assertEquals(1, userInfo.getSharedPreferences("app_pref", 0).getInt("current_server", 0));
        assertTrue(shown(userInfo, R.id.PING));
        assertEquals("Netherlands", userInfo.getSharedPreferences("kotlin-pref", 0).getString("servername", null));
    }
}
