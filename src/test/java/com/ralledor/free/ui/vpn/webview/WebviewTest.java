/*
 * Robolectric test of the in-app webview popup. It edits the stored configuration JSON so the
 * "connect" popup is on and of type "webview". It then asks Controller to show that popup and
 * checks that a WebView loads the local backend's /popup page and that Webview.showing is set.
 */
package com.ralledor.free.ui.vpn.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.obvibex.app.AppHost;
import com.ralledor.free.ads.Controller;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    @Test
    public void aWebviewPopupOpensItsPageInTheApp() throws Exception {
        UserInfo userInfo = EarlierApp.openUserInfo();
        SharedPreferences pref = userInfo.getSharedPreferences("app_pref", 0);
        // The configuration is stored as JSON text under app_file_json in "app_pref"; the test
        // rewrites it so the popup for "connect" is enabled as a webview.
        JSONObject config = new JSONObject(pref.getString("app_file_json", null));
        config.getJSONObject("popup").put("status", "true").put("connect", "webview");
        pref.edit().putString("app_file_json", config.toString()).apply();

        // show_pop returns true here, as the "connect" popup is switched on.
        assertTrue(new Controller(new AppConfig(userInfo)).show_pop(userInfo, "connect"));
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.webview) != null);
        WebView page = userInfo.findViewById(R.id.webview);
        // The page loaded is the backend address followed by /popup.
        assertEquals(EarlierApp.backend.configAddress() + "/popup", shadowOf(page).getLastLoadedUrl());
        assertTrue(Webview.showing);
        // The popup screen is fully up once its back button is shown.
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.backBtn).isShown());
    }
}
