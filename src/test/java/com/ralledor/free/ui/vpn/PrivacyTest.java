/*
 * Starts the app through EarlierApp.openUserInfo, opens the Privacy screen and checks its two
 * actions. The link must start a view intent for the config address's /popup page, and accept must
 * start UserInfo.
 */
package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvibex.app.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    @Test
    public void linkOpensTheTermsAndAcceptOpensUserInfo() throws Exception {
        EarlierApp.openUserInfo();
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        // Clears the activities started so far, including any from the app's start, so the next
        // one read is the one the click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        privacy.findViewById(R.id.privacy_link).performClick();
        Intent terms = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(EarlierApp.backend.configAddress() + "/popup", terms.getDataString());

        privacy.findViewById(R.id.accept_btn).performClick();
        assertEquals(UserInfo.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}
