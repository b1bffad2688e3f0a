/*
 * When init holds a checker server, the splash opens CheckServers. The first test checks that the
 * checker is imported and selected, tested through the VPN service, then removed before Main
 * opens, leaving the other servers with the first one selected. The second test empties the server
 * list before CheckServers starts, then expects Main with no servers and nothing selected. The app
 * is stopped after each test.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obvibex.app.AppHost;
import com.obvibex.app.R;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.util.MmkvManager;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckServersTest {
    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    private static String selected() {
        // Returns null when no server is selected, which the second test asserts.
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString(MmkvManager.KEY_SELECTED_SERVER);
    }

    @Test
    public void checksTheCheckerServerThenOpensMainWithoutIt() throws Exception {
        AppHost.backend().answer("init", 200, "init-check-server.json");
        CheckServers check = AppHost.fromSplash();

        assertEquals("Checking servers...", ((TextView) check.findViewById(R.id.check_server_text)).getText().toString());
        // the checker server (id 90) is imported at the address that config.tdl gives it, and selected
        assertEquals("90", MmkvManager.INSTANCE.decodeServerConfig(selected()).getServerid());
        assertEquals("127.0.0.1", MmkvManager.INSTANCE.decodeServerConfig(selected()).getOutboundBean().settings.vnext.get(0).address);
        AppHost.runStartedServices();
        AppHost.waitFor(check::isFinishing, 10000);

        // A counter above zero shows that a delay test ran on the checker before it was removed.
        assertTrue(check.mainViewModel.getUpdateTestResultActionNumber().getValue() > 0);
        assertEquals(Main.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        List<String> servers = MmkvManager.INSTANCE.decodeServerList();
        // Three servers remain once the checker, id 90, is dropped.
        assertEquals(3, servers.size());
        assertEquals(servers.get(0), selected());
        for (String guid : servers) {
            assertFalse(MmkvManager.INSTANCE.decodeServerConfig(guid).getServerid().equals("90"));
        }
        // The VPN brought up for the check must go down after Main is started.
        assertTrue(AppHost.waitFor(() -> !V2RayServiceManager.INSTANCE.isRunnig(RuntimeEnvironment.getApplication()), 5000));
    }

    @Test
    public void checkerServerAloneIsRemovedAndMainOpensWithoutServers() throws Exception {
        AppHost.backend().answer("init", 200, "init-check-server.json");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waiting for the init answer first means the checker's data exists before the list is
        // emptied.
        AppHost.waitFor(() -> splash.api_checked, 10000);
        // After this, the checker that CheckServers imports is the only server.
        MmkvManager.INSTANCE.removeAllServer();
        CheckServers check = Robolectric.buildActivity(CheckServers.class).setup().get();
        AppHost.runStartedServices();

        assertTrue(AppHost.waitFor(check::isFinishing, 10000));
        assertEquals(Main.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MmkvManager.INSTANCE.decodeServerList().isEmpty());
        assertNull(selected());
    }
}
