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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvibex.app.AppHost;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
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

    private static CheckBox browserRow(UserInfo userInfo) {
        CheckBox[] found = new CheckBox[1];
        EarlierApp.runUntil(() -> {
            RecyclerView list = userInfo.findViewById(R.id.app_list_ex);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString().equals("Browser")) {
                    found[0] = list.getChildAt(i).findViewById(R.id.excluded_checkbox);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aTickedAppStaysExcludedAfterReopening() throws Exception {
        UserInfo userInfo = EarlierApp.openUserInfo();
        // An installed app with a launcher activity, as the phone lists it.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = browser.packageName;
        launcher.activityInfo.name = "org.example.browser.Main";
        launcher.activityInfo.nonLocalizedLabel = "Browser";
        shadowOf(userInfo.getPackageManager()).installPackage(browser);
        shadowOf(userInfo.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        EarlierApp.menu(userInfo, R.id.app_using_vpn);
        browserRow(userInfo).performClick();
        userInfo.findViewById(R.id.backBtn).performClick();
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.app_list_ex) == null);

        EarlierApp.menu(userInfo, R.id.app_using_vpn);
        assertTrue(browserRow(userInfo).isChecked());
        assertEquals(List.of("org.example.browser"), new DatabaseHandler(userInfo).getAllItems());
    }
}
