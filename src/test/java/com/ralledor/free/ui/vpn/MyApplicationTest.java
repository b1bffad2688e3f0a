package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvibex.app.AppHost;
import com.obvibex.backend.LocalBackend;
import com.ralledor.free.util.Variables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @After
    public void tearDown() {
        AppHost.stopApp();
    }

    @Test
    public void theConfigIsReadOnlyAsTheServersEncryptedHex() throws Exception {
        String json = "{\"settings\":{\"banner\":\"admob\"},\"conns\":[]}";
        String hex = LocalBackend.encryptConfig(json);
        assertEquals(json, MyApplication.decrypt(new Variables().getDex(), hex));

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isJSONValid(hex));
        assertFalse(app.isJSONValid(json));
        assertFalse(app.isJSONValid(LocalBackend.encryptConfig("not json")));
    }
}
