/*
 * Robolectric test of the connected screen's reachability check. The configuration's ping URL is
 * pointed at a local port with nothing listening; the test then connects and expects the screen to
 * show a bad connection, after which the VPN service stops and the connect label returns to
 * tap_to_connect.
 */
package com.ralledor.free.ui.vpn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obvibex.app.AppHost;
import com.obvibex.app.service.V2RayServiceManager;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectedFragmentTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    @Test
    public void whenThePingUrlCannotBeReachedTheVpnIsDisconnected() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket right away leaves
        // that port with no listener, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/ping";
        // The configuration passed to openUserInfo is edited so app.ping_url names the closed port
        // before the app reads it.
        UserInfo userInfo = HomeFragmentTest.connectToFirstServer(EarlierApp.openUserInfo(config -> config.getJSONObject("app").put("ping_url", unreachable)));

        // The failed check shows BAD_CONNECTION_TEXT instead of the measured PING.
        assertTrue(HomeFragmentTest.shown(userInfo, R.id.BAD_CONNECTION_TEXT));
        assertFalse(HomeFragmentTest.shown(userInfo, R.id.PING));
        // Stopping the service may take time, so the test waits until the V2Ray service manager
        // reports it no longer running.
        EarlierApp.vpnUntil(userInfo, () -> !V2RayServiceManager.INSTANCE.isRunnig(userInfo));
        assertEquals(userInfo.getString(R.string.tap_to_connect), ((TextView) userInfo.findViewById(R.id.connect_state)).getText().toString());
    }
}
