/*
 * connect() taps Main's button, grants the VPN permission, runs the started service and rebuilds
 * Connected from the intent Main started. The screen shows "Please wait, connecting..." until the
 * after-connect interstitial has shown, or without an ad until a loading time passes. It then
 * shows "You Are Connect" and the Boost button. Leaving while it still waits stops the VPN, while
 * leaving after "You Are Connect" keeps it. set() rewrites the init answer Main keeps, so ad and
 * redirect switches can change per test without another backend file.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdsStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvibex.app.AppHost;
import com.obvibex.app.R;
import com.obvibex.app.api.models.Init;
import com.obvibex.app.service.V2RayServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Connected screen that Main opens when the user's connect starts the VPN. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedTest {
    /**
     * This is the Main that setUp opens. connect(), noAfterConnectAd() and set() all work through
     * its storage.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        // Resetting before the splash runs means this test's ad record starts empty.
        AdsStandIn.reset();
        AppHost.backend();
        main = AppHost.fromSplash();
    }

    @After
    public void tearDown() {
        AppHost.stopApp();
        AdsStandIn.reset();
    }

    /** Taps connect on Main, grants the VPN permission and starts the VPN service; returns the screen Main opened. */
    private ActivityController<Connected> connect() throws Exception {
        main.findViewById(R.id.fab).performClick();
        AppHost.grantVpnPermission(main, shadowOf(main).getNextStartedActivityForResult());
        AppHost.runStartedServices();
        Intent intent;
        // Drains Main's started activities until one targets Connected. Intents without a
        // component, such as implicit ones, are skipped, and a null ends the loop with nothing
        // found.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(Connected.class.getName())));
        assertNotNull("Main opens Connected", intent);
        // Reusing Main's intent gives Connected the same extras Main sent.
        return Robolectric.buildActivity(Connected.class, intent).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void noAfterConnectAd() {
        // Future loads fail and any interstitial Main already loaded is dropped, so no ad can
        // follow the connect.
        AdsStandIn.failLoads = true;
        main.storage.mInterstitialAd = null;
    }

    /** Changes one value of a part ("config", "ads") of the init answer that the app keeps. */
    private void set(String part, String key, String value) {
        // Round-trips through a Gson tree: one property is changed, then a new Init replaces the
        // old one. For example, set("ads", "connect_button", "off") makes ads.connect_button
        // "off". The part must exist, or getAsJsonObject returns null and addProperty throws.
        JsonObject init = new Gson().toJsonTree(main.storage.api_init).getAsJsonObject();
        init.getAsJsonObject(part).addProperty(key, value);
        main.storage.api_init = new Gson().fromJson(init, Init.class);
    }

    @Test
    public void connectShowsTheAfterConnectAdThenConnectedAndBoostOpensBoost() throws Exception {
        Connected connected = connect().get();
        assertTrue(AppHost.waitFor(() -> text(connected, R.id.text1).equals("You Are Connect"), 5000));
        // anyMatch is used because the splash's app-open ad is in the list too.
        assertTrue(AdsStandIn.shown.stream().anyMatch(ad -> ad.startsWith("interstitial:")));
        assertTrue(AppHost.waitFor(() -> V2RayServiceManager.INSTANCE.isRunnig(main), 5000));
        // One connection so far, so connected_count is 1.
        assertEquals(1, main.storage.pref.getInt("connected_count", 0));
        connected.findViewById(R.id.boost).performClick();
        assertEquals(Boost.class.getName(), shadowOf(connected).getNextStartedActivity().getComponent().getClassName());
        // Boost replaces Connected, which finishes.
        assertTrue(connected.isFinishing());
    }

    @Test
    public void withoutAnAdItWaitsTheLoadingTimeThenShowsConnected() throws Exception {
        noAfterConnectAd();
        Connected connected = connect().get();
        // While waiting, the loading view shows and Boost stays hidden.
        assertEquals("Please wait, connecting...", text(connected, R.id.text1));
        assertEquals("Dont close app", text(connected, R.id.text2));
        assertTrue(connected.findViewById(R.id.loading).isShown());
        assertFalse(connected.findViewById(R.id.boost).isShown());
        assertTrue(AppHost.waitFor(() -> text(connected, R.id.text1).equals("You Are Connect"), 6000));
        assertTrue(connected.findViewById(R.id.boost).isShown());
        assertTrue(AdsStandIn.shown.stream().noneMatch(ad -> ad.startsWith("interstitial:")));
    }

    @Test
    public void leavingBeforeConnectedStopsTheVpnAndPausesOnce() throws Exception {
        noAfterConnectAd();
        ActivityController<Connected> controller = connect();
        assertTrue(AppHost.waitFor(() -> V2RayServiceManager.INSTANCE.isRunnig(main), 5000));
        // A one-element array lets the anonymous callback raise a count that a local int could
        // not.
        int[] paused = {0};
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts pauses of this Connected only; other activities are ignored.
            public void onActivityPaused(Activity a) { if (a == controller.get()) paused[0]++; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Pausing then stopping is how the test leaves the screen.
        controller.pause().stop();
        assertTrue(AppHost.waitFor(() -> !V2RayServiceManager.INSTANCE.isRunnig(main), 5000));
        assertTrue(controller.get().isFinishing());
        // Exactly one pause, the controller's own: the screen's finish in reaction must not pause
        // it again.
        assertEquals(1, paused[0]);
    }

    @Test
    public void withoutAnAfterConnectAdItShowsConnectedAndLeavingKeepsTheVpn() throws Exception {
        set("ads", "connect_button", "off");
        // With the connect ad switched off, "You Are Connect" comes without a loading wait.
        ActivityController<Connected> controller = connect();
        assertTrue(AppHost.waitFor(() -> text(controller.get(), R.id.text1).equals("You Are Connect"), 5000));
        assertTrue(AppHost.waitFor(() -> V2RayServiceManager.INSTANCE.isRunnig(main), 5000));
        controller.pause().stop();
        // Idling gives any delayed stop a chance to run before the VPN is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(V2RayServiceManager.INSTANCE.isRunnig(main));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void toolbarBackWhileWaitingAsksThenCancelsTheConnection() throws Exception {
        noAfterConnectAd();
        Connected connected = connect().get();
        assertTrue(AppHost.waitFor(() -> V2RayServiceManager.INSTANCE.isRunnig(main), 5000));
        ViewGroup toolbar = connected.findViewById(R.id.topAppBar);
        // Every ImageButton child of the toolbar is clicked, which reaches the navigation back
        // button without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button confirms the cancel.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppHost.waitFor(() -> !V2RayServiceManager.INSTANCE.isRunnig(main), 5000));
        assertTrue(connected.isFinishing());
    }

    @Test
    public void redirectAfterConnectAsksOrOpensTheLink() throws Exception {
        set("config", "redirect_type", "after_connect");
        set("config", "redirect", "on");
        set("config", "redirect_show_message", "on");
        // The link is read from the kept config before connecting, to compare with what gets
        // opened.
        String link = main.storage.api_init.getConfig().getRedirectLink();
        Connected connected = connect().get();
        assertTrue(AppHost.waitFor(() -> text(connected, R.id.text1).equals("You Are Connect"), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Open our page?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The question also offers a negative choice.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets the link's start happen after the neutral tap.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(connected).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());

        set("config", "redirect_show_message", "off");
        // This second Connected is built with no intent. With the message off, it opens the link
        // without a dialog.
        Connected again = Robolectric.buildActivity(Connected.class).setup().get();
        assertTrue(AppHost.waitFor(() -> text(again, R.id.text1).equals("You Are Connect"), 5000));
        assertEquals(link, shadowOf(again).getNextStartedActivity().getDataString());
    }
}
