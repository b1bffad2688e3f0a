/*
 * Each drawer item is picked through Main's menu, and the test checks the screen or intent it
 * starts. The language item switches a stored language that the next Main applies. Contact,
 * Subscribe, AboutUsActivity and Boost are then built directly and their text, back navigation
 * and, for Boost, its progress over advanced time are checked.
 */
package com.obvibex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.obvibex.app.AppHost;
import com.obvibex.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Main's drawer and the screens and intents it leads to; Boost and About us. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Main main;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        main = AppHost.fromSplash();
    }

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    /** Picks the drawer item; returns what it started. */
    private static Intent pick(Main main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.Navigate)).getMenu();
        // performIdentifierAction runs the item as a tap would. getNextStartedActivity removes
        // what it returns, so each pick sees only its own intent, or null if nothing started.
        menu.performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        assertEquals(Contact.class.getName(), pick(main, R.id.use_credit).getComponent().getClassName());
        assertEquals(Subscribe.class.getName(), pick(main, R.id.go_pro).getComponent().getClassName());
        // The about item and the privacy item both open this same URL.
        assertEquals("https://api.example/app/about.php", pick(main, R.id.nav_about).getDataString());
        assertEquals("market://details?id=com.obvibex.app", pick(main, R.id.nav_rate).getDataString());
        Intent share = pick(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.obvibex.app"));
        assertEquals("https://api.example/app/about.php", pick(main, R.id.nav_privacy).getDataString());
    }

    private static String language(Main main) {
        return main.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void languageChoiceAppliesOnTheNextMainStart() {
        // Main starts in "fa". Picking the item stores "en" under "language" in the HOME
        // preferences, yet only a new Main shows it, and picking again switches back to "fa".
        assertEquals("fa", language(main));
        pick(main, R.id.nav_language);
        assertEquals("en", main.getSharedPreferences("HOME", Context.MODE_PRIVATE).getString("language", ""));
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("en", language(next));
        pick(next, R.id.nav_language);
        assertEquals("fa", language(Robolectric.buildActivity(Main.class).setup().get()));
    }

    @Test
    public void contactShowsItsPageAndGoesBack() {
        Contact contact = Robolectric.buildActivity(Contact.class, pick(main, R.id.use_credit)).setup().get();
        MaterialToolbar toolbar = contact.findViewById(R.id.topAppBar);
        assertEquals("Contact us", toolbar.getTitle().toString());
        contact.onBackPressed();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void subscribeOffersNothingPaid() {
        Subscribe subscribe = Robolectric.buildActivity(Subscribe.class, pick(main, R.id.go_pro)).setup().get();
        assertEquals("Go Pro", ((MaterialToolbar) subscribe.findViewById(R.id.topAppBar)).getTitle().toString());
        assertEquals("No paid plan is offered in this version.", text(subscribe, R.id.text));
    }

    @Test
    public void aboutUsShowsTheBackendsAboutText() {
        // nothing in the app starts AboutUsActivity: it is started directly
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Obvibex VPN\nA fast and simple VPN.", text(about, R.id.text).trim());
    }

    @Test
    public void boostRunsForTheBoostTimeThenGoesHome() {
        Boost boost = Robolectric.buildActivity(Boost.class).setup().get();
        // Home stays hidden until the boost ends.
        assertFalse(boost.findViewById(R.id.home).isShown());
        boost.findViewById(R.id.start).performClick();
        assertEquals("Boosting ...", text(boost, R.id.text));
        AppHost.advance(Duration.ofMillis(1500));
        // After 1500 ms, progress has left 0% and Home is still hidden.
        assertFalse(text(boost, R.id.progress_percent).equals("0%") || boost.findViewById(R.id.home).isShown());
        // 3100 ms in total, by which time the run has reached 100% and Home shows.
        AppHost.advance(Duration.ofMillis(1600));
        assertEquals("100%", text(boost, R.id.progress_percent));
        assertEquals("Your connection is boosted", text(boost, R.id.text));
        assertTrue(boost.findViewById(R.id.speed).isShown());
        boost.findViewById(R.id.home).performClick();
        assertTrue(boost.isFinishing());
    }
}
