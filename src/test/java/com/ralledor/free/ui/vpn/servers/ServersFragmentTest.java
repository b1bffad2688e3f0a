/*
 * Robolectric tests of the servers screen opened from the drawer. Each test first registers a
 * local broadcast receiver for "connectionState" and collects every "type" extra in states. The
 * tests then check the rows listed for each tab, the broadcast and stored index after picking a
 * server, flag lookup under another locale, and that reload fetches the configuration again from
 * the local backend.
 */
package com.ralledor.free.ui.vpn.servers;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obvibex.app.AppHost;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ServersFragmentTest {
    /**
     * Filled from the receiver in the order the broadcasts arrive; each entry is an intent's
     * "type" extra, with 0 when the extra is missing.
     */
    private final List<Integer> states = new ArrayList<>();
    private UserInfo userInfo;

    @Before
    public void openServers() throws Exception {
        userInfo = EarlierApp.openUserInfo();
        // The receiver is registered before the servers screen opens so no broadcast sent while it
        // loads is missed.
        LocalBroadcastManager.getInstance(userInfo).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("type", 0));
            }
        }, new IntentFilter("connectionState"));
        EarlierApp.menu(userInfo, R.id.servers);
    }

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    /**
     * Returns an empty list while the list view is missing or hidden, so waits on its size keep
     * going until rows show.
     */
    private List<String> rows() {
        RecyclerView list = userInfo.findViewById(R.id.serversList);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.mtrl_list_item_text)).getText().toString());
        }
        return names;
    }

    /**
     * Counts only GET requests to /free_dom among everything the backend has received.
     */
    private static long configRequests() {
        return EarlierApp.backend.requests().stream().filter(r -> r.equals("GET /free_dom")).count();
    }

    @Test
    public void listsTheServersOfEachTabAndSelectingOneBroadcastsIt() {
        EarlierApp.runUntil(() -> rows().size() == 2);
        // The first tab lists Germany and Japan, in upper case.
        assertEquals(List.of("GERMANY", "JAPAN"), rows());

        ((TabLayout) userInfo.findViewById(R.id.tabLayout)).getTabAt(1).select();
        EarlierApp.runUntil(() -> rows().equals(List.of("NETHERLANDS")));
        ((ViewGroup) userInfo.findViewById(R.id.serversList)).getChildAt(0).performClick();

        EarlierApp.runUntil(() -> !states.isEmpty());
        // Netherlands is stored as current_server 1 in "app_pref", and one broadcast with type 10
        // is sent.
        assertEquals(1, userInfo.getSharedPreferences("app_pref", 0).getInt("current_server", 0));
        assertEquals(List.of(10), states);
    }

    @Test
    public void aRowsFlagIsFoundByItsEnglishCountryNameInAnotherLanguage() {
        Locale locale = Locale.getDefault();
        // Under French the shown country names differ, yet the flag must still load, since it is
        // found by the English country name.
        Locale.setDefault(Locale.FRENCH);
        try {
            EarlierApp.runUntil(() -> rows().size() == 2);
            ViewGroup row = (ViewGroup) ((RecyclerView) userInfo.findViewById(R.id.serversList)).getChildAt(0);
            // The icon becomes a BitmapDrawable once the flag image has been fetched and decoded.
            EarlierApp.runUntil(() -> ((ImageView) row.findViewById(R.id.mtrl_list_item_icon)).getDrawable() instanceof BitmapDrawable);
        } finally {
            // The default locale is global to the JVM, so it is restored even if the wait fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reloadFetchesTheConfigAgain() {
        EarlierApp.runUntil(() -> rows().size() == 2);
        // Counted after the first load, so the reload must add exactly one more request.
        long fetched = configRequests();
        userInfo.findViewById(R.id.reload).performClick();

        // A connectionState broadcast of type -200 marks the reload.
        EarlierApp.runUntil(() -> states.contains(-200));
        assertEquals(fetched + 1, configRequests());
        EarlierApp.runUntil(() -> rows().size() == 2);
    }
}
