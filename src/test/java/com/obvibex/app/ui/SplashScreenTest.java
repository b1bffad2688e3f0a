package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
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
        AppHost.waitFor(() -> splash.api_checked || ShadowDialog.getLatestDialog() != null, 10000);
        return splash;
    }

    @Test
    public void initAnswerImportsServersAndOpensMain() {
        SplashScreen splash = startSplash();
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/init")));
        assertEquals(3, MmkvManager.INSTANCE.decodeServerList().size());
        AppHost.advance(Duration.ofSeconds(5));
        AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noServerShowsMessageWithRetry() {
        backend.answer("init", 200, "init-no-servers.json");
        startSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("No server is available right now, please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("reTry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void updateRequiredErrorOffersCloseAndRetry() {
        backend.answer("init", 426, "error-update-required.json");
        SplashScreen splash = startSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This version is no longer supported, please update the app",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("reTry", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Activity) splash).isFinishing());
    }
}
