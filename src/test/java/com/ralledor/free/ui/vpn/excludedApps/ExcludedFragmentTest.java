/*
 * Robolectric tests of the screen that lets the user pick apps to keep outside the VPN.
 * installBrowser registers a fake launcher app with the shadow package manager, so the screen
 * lists a row named "Browser". browserRow waits for that row and returns its checkbox. The tests
 * check two things: a ticked app is stored in DatabaseHandler and shown ticked again, and the VPN
 * later built uses the saved DNS and excludes the ticked app.
 */
package com.ralledor.free.ui.vpn.excludedApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvibex.app.AppHost;
import com.obvibex.app.ShadowVpnBuilder;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.ui.vpn.home.HomeFragmentTest;
import com.ralledor.free.util.DatabaseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExcludedFragmentTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    /**
     * Waits for the app list and scans its visible rows for the label "Browser", returning that
     * row's checkbox.
     */
    private static CheckBox browserRow(UserInfo userInfo) {
        // A one-element array lets the lambda store the checkbox it finds, since a lambda cannot
        // assign a local variable.
        CheckBox[] found = new CheckBox[1];
        EarlierApp.runUntil(() -> {
            RecyclerView list = userInfo.findViewById(R.id.app_list_ex);
            // list is null until the fragment has been inflated, so the loop is skipped and the
            // wait keeps going.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString().equals("Browser")) {
                    found[0] = list.getChildAt(i).findViewById(R.id.excluded_checkbox);
                }
            }
            // Ends the wait only once the row has been found.
            return found[0] != null;
        });
        return found[0];
    }

    /** An installed app with a launcher activity, as the phone lists it. */
    private static void installBrowser(UserInfo userInfo) {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = browser.packageName;
        launcher.activityInfo.name = "org.example.browser.Main";
        // This label is the text browserRow looks for in each row's app_name.
        launcher.activityInfo.nonLocalizedLabel = "Browser";
        // The app must be both installed and resolvable for a MAIN/LAUNCHER intent, as a launcher
        // app is.
        shadowOf(userInfo.getPackageManager()).installPackage(browser);
        shadowOf(userInfo.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void aTickedAppStaysExcludedAfterReopening() throws Exception {
        UserInfo userInfo = EarlierApp.openUserInfo();
        installBrowser(userInfo);

        EarlierApp.menu(userInfo, R.id.app_using_vpn);
        browserRow(userInfo).performClick();
        // Leaving the screen with back and waiting for the list to go away makes the second menu
        // tap build the screen anew.
        userInfo.findViewById(R.id.backBtn).performClick();
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.app_list_ex) == null);

        EarlierApp.menu(userInfo, R.id.app_using_vpn);
        // The tick survives reopening because it is read back from the database, which holds
        // exactly the browser's package name.
        assertTrue(browserRow(userInfo).isChecked());
        assertEquals(List.of("org.example.browser"), new DatabaseHandler(userInfo).getAllItems());
    }

    @Test
    public void theVpnUsesTheSavedDnsAndLeavesTheTickedAppOut() throws Exception {
        UserInfo userInfo = EarlierApp.openUserInfo();
        installBrowser(userInfo);
        EarlierApp.menu(userInfo, R.id.dns_setting);
        // The DNS screen is set up first so the connection later built carries the saved first
        // DNS.
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.layout_root_dns) != null && userInfo.findViewById(R.id.layout_root_dns).isShown());
        ((EditText) userInfo.findViewById(R.id.dns1)).setText("9.9.9.9");
        userInfo.findViewById(R.id.confirmDns).performClick();
        // The DNS fields vanish once confirming has gone back home.
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.dns1) == null);
        EarlierApp.menu(userInfo, R.id.app_using_vpn);
        browserRow(userInfo).performClick();
        userInfo.findViewById(R.id.backBtn).performClick();
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.app_list_ex) == null);

        // A package that is not installed is put into the database directly, to show that the VPN
        // builder only receives installed ones.
        new DatabaseHandler(userInfo).addItem("org.example.uninstalled");

        HomeFragmentTest.connectToFirstServer(userInfo);
        assertEquals(List.of("9.9.9.9", "8.8.8.8"), ShadowVpnBuilder.dnsServers);
        // The excluded list holds the ticked browser and then the app's own package, with the
        // uninstalled entry left out.
        assertEquals(List.of("org.example.browser", "com.obvibex.app"), ShadowVpnBuilder.disallowedApplications);
    }
}
