/*
 * connect() taps the button, grants the permission Main asks for, runs the started services and
 * waits for "Connected". It keeps those services so tests can inspect the first. Tests cover the
 * VPN builder's DNS, that the app's broadcast receivers are not exported, the delay test with and
 * without success, the disconnect dialog with and without full-screen ads, and that nothing starts
 * without a valid server.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvibex.app.AppHost;
import com.obvibex.app.R;
import com.obvibex.app.ShadowVpnBuilder;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.service.V2RayVpnService;
import com.obvibex.app.util.MmkvManager;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;
    /**
     * Set only by connect(), so it stays null in tests that never connect.
     */
    private List<Service> services;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        main = AppHost.fromSplash();
    }

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    private String state() {
        return ((TextView) main.findViewById(R.id.tv_test_state)).getText().toString();
    }

    /** Taps connect, grants the VPN permission that Main asks for, and lets Android start the VPN service. */
    private void connect() throws Exception {
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // A null request would mean Main never asked for the permission, so the connection could
        // not go on.
        assertNotNull("asks for the VPN permission", request);
        AppHost.grantVpnPermission(main, request);
        services = AppHost.runStartedServices();
        assertTrue(AppHost.waitFor(() -> state().equals("Connected"), 5000));
    }

    @Test
    public void connectEndsConnectedWithMeasuredDelay() throws Exception {
        connect();
        assertTrue(services.get(0) instanceof V2RayVpnService);
        assertTrue(V2RayServiceManager.INSTANCE.isRunnig(main));
        // The VPN is built with exactly one DNS server.
        assertEquals(List.of("1.1.1.1"), ShadowVpnBuilder.dnsServers);
        // the service and the screens take their messages from the app's own broadcasts only
        List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(Constantscore.ACTION_SERVICE) || r.intentFilter.hasAction(Constantscore.ACTION_ACTIVITY))
                .collect(Collectors.toList());
        // At least one receiver listens for service messages.
        assertTrue(receivers.stream().anyMatch(r -> r.intentFilter.hasAction(Constantscore.ACTION_SERVICE)));
        // The bit test needs RECEIVER_NOT_EXPORTED in the flags of every receiver for either
        // action.
        assertTrue(receivers.stream().allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // The tap starts a delay test. The state then gains a measured time, for example
        // "Connected - 87 ms", which the regex matches.
        main.findViewById(R.id.layout_test).performClick();
        assertTrue(AppHost.waitFor(() -> state().matches("Connected - \\d+ ms"), 5000));
    }

    /** Taps the connect button again once it is back (it gives way to the progress circle for a while after connecting). */
    private AlertDialog askToDisconnect() {
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.fab).isShown(), 10000));
        main.findViewById(R.id.fab).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void disconnectConfirmedStopsTheVpnService() throws Exception {
        connect();
        AlertDialog dialog = askToDisconnect();
        Button disconnect = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // Disabled at first; it only becomes enabled after a wait.
        assertFalse(disconnect.isEnabled());
        assertTrue(AppHost.waitFor(disconnect::isEnabled, 5000));
        disconnect.performClick();
        assertTrue(AppHost.waitFor(() -> state().equals("Not Connected"), 5000));
        assertFalse(V2RayServiceManager.INSTANCE.isRunnig(main));
        // isStoppedBySelf shows the service called stopSelf rather than being stopped from
        // outside.
        assertTrue(shadowOf(services.get(0)).isStoppedBySelf());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutFullScreenAdsTheDialogShowsTheNativeAdAndLetsDisconnectAtOnce() throws Exception {
        // A null full-screen unit, set before connecting, leaves the dialog to its native ad.
        main.storage.admobInterstitialAdUnit = null;
        connect();
        AlertDialog dialog = askToDisconnect();
        // Idling lets the native ad load and be placed in the fram container.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) dialog.findViewById(R.id.fram)).getChildAt(0) instanceof NativeAdView);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
    }

    @Test
    public void connectWithoutValidServerDoesNotStart() {
        MmkvManager.INSTANCE.removeAllServer();
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("Not Connected", state());
    }

    @Test
    public void failedDelayTestKeepsConnectedWithoutDelay() throws Exception {
        // Scans the guids and stores the one named "France" as selected. If several match, the
        // last wins; if none match, the selection is unchanged.
        for (String guid : MmkvManager.INSTANCE.decodeServerList()) {
            if (MmkvManager.INSTANCE.decodeServerConfig(guid).getName().equals("France")) {
                MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).encode(MmkvManager.KEY_SELECTED_SERVER, guid);
            }
        }
        connect();
        main.findViewById(R.id.layout_test).performClick();
        // "-1" is the failed delay test's result. The state stays "Connected" with no time added.
        assertTrue(AppHost.waitFor(() -> "-1".equals(main.mainViewModel.getTestResult().getValue()), 5000));
        assertEquals("Connected", state());
    }
}
