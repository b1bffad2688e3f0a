/*
 * Sets what the local backend answers for "init", starts the splash and waits until either
 * api_checked is set or a dialog appears. A good answer imports the servers, and once the clock
 * has been moved five seconds Main is started. An empty server list, gateway errors and an
 * update-required answer each lead to a dialog, checked through its message and button labels. The
 * consent case checks the order of steps: ads are initialised only after the init answer has been
 * handled.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvibex.app.AppHost;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Tests change its answer for "init" before or between splash starts and read the requests it
     * received.
     */
    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    private SplashScreen startSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Either outcome ends the wait, api_checked for a usable answer and any dialog for an
        // error, so one helper serves success and failure tests.
        AppHost.waitFor(() -> splash.api_checked || ShadowDialog.getLatestDialog() != null, 10000);
        return splash;
    }

    @Test
    public void initAnswerImportsServersAndOpensMain() {
        SplashScreen splash = startSplash();
        // The splash must have sent GET /api/v1/init, and its answer leaves three guids in the
        // MMKV server list.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/init")));
        assertEquals(3, MmkvManager.INSTANCE.decodeServerList().size());
        // The move to Main is timed, so the clock is moved five seconds before looking for the
        // started activity.
        AppHost.advance(Duration.ofSeconds(5));
        AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noServerShowsMessageWithRetry() {
        // A 200 answer with no servers must still end in a dialog with a reTry button, not in
        // Main.
        backend.answer("init", 200, "init-no-servers.json");
        startSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("No server is available right now, please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("reTry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void errorWithoutTheApisErrorOffersRetryAsWhenTheServerIsDown() {
        // A 502 with no body carries no API error to show, so the splash uses its generic
        // connection message.
        backend.answer("init", 502, null);
        startSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We were unable to connect to the server! Please check your internet connection and try again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The retry gets a 502 with an HTML gateway page, also not the API's error format, and
        // must give the same message and button.
        backend.answer("init", 502, "error-gateway.html");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // reTry
        // Waiting for a dialog object other than the first shows that the retry built a new dialog
        // instead of leaving the old one showing.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != dialog, 10000));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We were unable to connect to the server! Please check your internet connection and try again",
                ((TextView) again.findViewById(android.R.id.message)).getText().toString());
        assertEquals("reTry", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void withConsentOnAdsLoadOnlyOnceTheConsentFormIsDone() throws Exception {
        // The first init call fails so the splash shows its retry dialog; the consent answer is
        // set before retry is clicked.
        backend.down("init");
        SplashScreen splash = startSplash();
        backend.answer("init", 200, "init-gdpr.json");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // reTry
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time and stops as soon as api_checked turns true, so
        // tasks queued after it stay unrun; idling the whole looper would run them too and hide
        // the order.
        for (long end = System.currentTimeMillis() + 10000; !splash.api_checked && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask(); // up to the init answer, not the consent's
        }
        assertTrue(splash.api_checked);
        // Right after the init answer adInit is still false; it turns true only while the
        // remaining queue runs.
        assertFalse(splash.utils.adInit);
        assertTrue(AppHost.waitFor(() -> splash.utils.adInit, 5000));
        AppHost.advance(Duration.ofSeconds(5));
        AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateRequiredErrorOffersCloseAndRetry() {
        backend.answer("init", 426, "error-update-required.json");
        SplashScreen splash = startSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This version is no longer supported, please update the app",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Here reTry moves to the neutral button, and the positive button finishes the splash.
        assertEquals("reTry", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Activity) splash).isFinishing());
    }
}
