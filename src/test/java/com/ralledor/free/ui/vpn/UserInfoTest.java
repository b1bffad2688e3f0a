/*
 * Robolectric tests of the main activity's drawer. They open the activity through EarlierApp and
 * pick drawer entries with EarlierApp.menu. They then check the result: links start a view
 * activity, share starts a wrapped intent, and FAQ swaps in a screen whose back button returns to
 * the home destination. Each test stops the app in tearDown, so every test starts fresh.
 */
package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.navigation.Navigation;

import com.obvibex.app.AppHost;
import com.obvibex.app.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @After
    public void tearDown() {
        // Runs after every test so the next test's openUserInfo starts from a stopped app.
        AppHost.stopApp();
    }

    @Test
    public void startsAtHomeAndTheDrawerOpensTheConfigsLinks() throws Exception {
        UserInfo userInfo = EarlierApp.openUserInfo();
        // Before any menu tap, the navigation controller of the nav host fragment must sit on
        // nav_home.
        assertEquals(R.id.nav_home, Navigation.findNavController(userInfo, R.id.nav_host_fragment).getCurrentDestination().getId());

        // Each drawer link is checked by its started activity's data string, so these two entries
        // are compared to their URLs in the order they were tapped.
        EarlierApp.menu(userInfo, R.id.instagram);
        assertEquals("https://instagram.example/obvibex", shadowOf(userInfo).getNextStartedActivity().getDataString());
        EarlierApp.menu(userInfo, R.id.telegram);
        assertEquals("https://youtube.example/obvibex", shadowOf(userInfo).getNextStartedActivity().getDataString());

        EarlierApp.menu(userInfo, R.id.share);
        // The share entry starts an activity that carries the real share intent in EXTRA_INTENT,
        // the way a chooser intent does, so the text is read from that inner intent.
        Intent share = shadowOf(userInfo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.obvibex.app"));
    }

    @Test
    public void theDrawersFaqShowsItsAnswersAndGoesBackHome() throws Exception {
        UserInfo userInfo = EarlierApp.openUserInfo();
        // navigationDepth is recorded on the home screen so the back press can be checked to
        // return to exactly this depth.
        int home = UserInfo.navigationDepth;
        EarlierApp.menu(userInfo, R.id.faq);
        // The FAQ screen appears asynchronously; the test waits until its back button is both
        // present and shown.
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.backBtn) != null && userInfo.findViewById(R.id.backBtn).isShown());
        StringBuilder faq = new StringBuilder();
        StartApp.texts(userInfo.findViewById(R.id.nav_host_fragment), faq);
        // The heading is matched with its three leading spaces and trailing newline, so the exact
        // text form of the FAQ title matters here.
        assertTrue(faq.indexOf("   FAQ\n") >= 0);
        assertTrue(faq.indexOf(userInfo.getString(R.string.faq_dns_answer)) >= 0);

        userInfo.findViewById(R.id.backBtn).performClick();
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.backBtn) == null);
        // The back button must undo the FAQ entry entirely, and the connect button of home must be
        // visible again.
        assertEquals(home, UserInfo.navigationDepth);
        assertTrue(userInfo.findViewById(R.id.connect).isShown());
    }
}
