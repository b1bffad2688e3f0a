/*
 * Robolectric tests of the DNS settings screen, opened from the drawer before each test. They
 * check three things: the fields' input rules, what confirming writes to the "dns" shared
 * preferences, and that confirming leaves the screen. The two EditText fields are looked up once
 * in openDns and reused by each test.
 */
package com.ralledor.free.ui.vpn.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.obvibex.app.AppHost;
import com.ralledor.free.ui.vpn.EarlierApp;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DnsFragmentTest {
    private UserInfo userInfo;
    private EditText dns1;
    private EditText dns2;

    /**
     * Waits until layout_root_dns is attached and shown, because the fields only exist after the
     * DNS fragment is displayed.
     */
    @Before
    public void openDns() throws Exception {
        userInfo = EarlierApp.openUserInfo();
        EarlierApp.menu(userInfo, R.id.dns_setting);
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.layout_root_dns) != null && userInfo.findViewById(R.id.layout_root_dns).isShown());
        dns1 = userInfo.findViewById(R.id.dns1);
        dns2 = userInfo.findViewById(R.id.dns2);
    }

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file name "dns" is where the screen stores DNS_1 and
     * DNS_2.
     */
    private SharedPreferences saved() {
        return userInfo.getSharedPreferences("dns", 0);
    }

    @Test
    public void savesTwoValidAddressesAndGoesBackHomeOnce() {
        // navigationDepth already counts the DNS screen here, so one less is the depth expected
        // after confirming goes back.
        int home = UserInfo.navigationDepth - 1;
        // Before editing, the first field shows 1.1.1.1.
        assertEquals("1.1.1.1", dns1.getText().toString());
        dns1.setText("9.9.9.9");
        dns2.setText("149.112.112.112");
        userInfo.findViewById(R.id.confirmDns).performClick();

        assertEquals("9.9.9.9", saved().getString("DNS_1", null));
        assertEquals("149.112.112.112", saved().getString("DNS_2", null));
        EarlierApp.runUntil(() -> userInfo.findViewById(R.id.layout_root_dns) == null);
        assertEquals(home, UserInfo.navigationDepth);
        // No fragment transaction may be left on the back stack after the single return.
        assertEquals(0, userInfo.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void refusesWhatIsNotAnIpv4AddressAndAnEmptyFieldTakesTheConfigsDns() {
        // Text that can never become an IPv4 address is refused outright, leaving the field empty:
        // 256 exceeds an octet's 0 to 255 range, and five parts are one too many.
        dns1.setText("256.1.1.1");
        assertEquals("", dns1.getText().toString());
        dns1.setText("1.2.3.4.5");
        assertEquals("", dns1.getText().toString());
        // Three octets are kept as typed, since an address is built up while typing; the check on
        // confirm is what rejects it.
        dns1.setText("10.0.0");
        assertEquals("10.0.0", dns1.getText().toString());
        dns2.setText("");
        userInfo.findViewById(R.id.confirmDns).performClick();

        assertEquals("IP address is wrong !", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().contains("DNS_1"));
        assertEquals("8.8.8.8", saved().getString("DNS_2", null));
    }
}
