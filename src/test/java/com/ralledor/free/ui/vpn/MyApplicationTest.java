/*
 * Two checks on MyApplication. First, the only config it accepts is the local backend's encrypted
 * hex, which decrypts with the key from Variables. Second, a new application instance created
 * while the tunnel is still running must write the domain preference again from the config
 * address.
 */
package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.obvibex.app.AppHost;
import com.obvibex.backend.LocalBackend;
import com.ralledor.free.ui.vpn.home.HomeFragmentTest;
import com.ralledor.free.util.Variables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    @Test
    public void theConfigIsReadOnlyAsTheServersEncryptedHex() throws Exception {
        String json = "{\"settings\":{\"banner\":\"admob\"},\"conns\":[]}";
        // A round trip: encryptConfig gives the hex the backend serves, and decrypt with getDex's
        // key must return the exact JSON.
        String hex = LocalBackend.encryptConfig(json);
        assertEquals(json, MyApplication.decrypt(new Variables().getDex(), hex));

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Only hex that decrypts to JSON passes; plain JSON fails, and so does encrypted text that
        // is not JSON.
        assertTrue(app.isJSONValid(hex));
        assertFalse(app.isJSONValid(json));
        assertFalse(app.isJSONValid(LocalBackend.encryptConfig("not json")));
    }

    @Test
    public void aStartWhileTheTunnelRunsKeepsTheConfigAddress() throws Exception {
        HomeFragmentTest.connectToFirstServer(EarlierApp.openUserInfo());
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences("app_pref", 0);
        // Removing domain means a value found later can only have been written by the restarted
        // instance.
        pref.edit().remove("domain").apply();

        // the app's process starts again while its VPN service runs
        MyApplication restarted = new MyApplication();
        // attach is hidden from app code, so it is called by reflection; it gives the new instance
        // the running app's base context and with it the same preferences.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(android.content.Context.class, app.getBaseContext()));
        restarted.onCreate();

        assertEquals(EarlierApp.backend.configAddress() + "/free_dom", pref.getString("domain", null));
    }
}
