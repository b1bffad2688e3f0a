/*
 * Feeds share links to AngConfigManager.importBatchConfig and reads back what lands in MMKV: the
 * ordered guid list, each server's saved config and the selected-server key. Two helpers turn a
 * list position into its config and that config into an address:port string. Taking vnext when it
 * is present and servers otherwise lets one helper cover all three link types. The tests cover a
 * mixed batch, the transport and security kept from the links, and the overload that takes app
 * server data and an IP.
 */
package com.obvibex.app.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.google.gson.Gson;
import com.obvibex.app.AppHost;
import com.obvibex.app.api.models.ServersItem;
import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.dto.V2rayConfig.OutboundBean.OutSettingsBean;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AngConfigManagerTest {

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
    }

    /**
     * The index is a position in the MMKV server list, which keeps import order.
     */
    private static ServerConfig server(int index) {
        return MmkvManager.INSTANCE.decodeServerConfig(MmkvManager.INSTANCE.decodeServerList().get(index));
    }

    private static String hostPort(ServerConfig config) {
        OutSettingsBean settings = config.getOutboundBean().settings;
        return settings.vnext != null
                ? settings.vnext.get(0).address + ":" + settings.vnext.get(0).port
                : settings.servers.get(0).address + ":" + settings.servers.get(0).port;
    }

    @Test
    public void shareLinksOfEachProtocolBecomeServersAndOthersAreSkipped() {
        // The vmess link carries its settings as base64 JSON without line breaks: ps is the
        // remark, add and port the address.
        String vmess = "vmess://" + Base64.encodeToString(
                "{\"ps\":\"Two\",\"add\":\"10.0.0.2\",\"port\":\"8002\",\"id\":\"u2\",\"aid\":\"0\",\"net\":\"tcp\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Four lines go in, vless, vmess, trojan and an ss line; a count of 3 shows the ss line is
        // skipped without ending the batch.
        int count = AngConfigManager.INSTANCE.importBatchConfig(
                "vless://u1@10.0.0.1:8001?encryption=none#One\n" + vmess + "\ntrojan://pw@10.0.0.3:8003#Three\nss://not-supported\n", "", true);

        assertEquals(3, count);
        List<String> guids = MmkvManager.INSTANCE.decodeServerList();
        assertEquals(3, guids.size());
        assertEquals("One", server(0).getRemarks());
        assertEquals("10.0.0.1:8001", hostPort(server(0)));
        assertEquals("Two", server(1).getRemarks());
        assertEquals("10.0.0.2:8002", hostPort(server(1)));
        assertEquals("Three", server(2).getRemarks());
        assertEquals("10.0.0.3:8003", hostPort(server(2)));
        // The first imported server becomes the selected one.
        assertEquals(guids.get(0), MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString(MmkvManager.KEY_SELECTED_SERVER));
    }

    @Test
    public void linksKeepTheirTransportAndSecurity() {
        String vmess = "vmess://" + Base64.encodeToString(
                "{\"ps\":\"Two\",\"add\":\"10.0.0.2\",\"port\":\"443\",\"id\":\"u2\",\"net\":\"ws\",\"tls\":\"tls\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Transport and security come from the type and security query parameters for vless and
        // trojan, and from net and tls inside the vmess JSON.
        AngConfigManager.INSTANCE.importBatchConfig("vless://u1@10.0.0.1:443?encryption=none&security=tls&sni=example.org&type=ws&path=%2Fws#One\n"
                + vmess + "\ntrojan://pw@10.0.0.3:443?security=tls&type=grpc&serviceName=svc#Three", "", true);

        assertEquals("ws", server(0).getOutboundBean().streamSettings.network);
        assertEquals("tls", server(0).getOutboundBean().streamSettings.security);
        assertEquals("ws", server(1).getOutboundBean().streamSettings.network);
        assertEquals("tls", server(1).getOutboundBean().streamSettings.security);
        assertEquals("grpc", server(2).getOutboundBean().streamSettings.network);
        assertEquals("tls", server(2).getOutboundBean().streamSettings.security);
    }

    @Test
    public void appServerDataAndIpOverrideTheLink() {
        ServersItem item = new Gson().fromJson("{\"id\":\"7\",\"name\":\"Germany\",\"flag\":\"de\",\"status\":false}", ServersItem.class);
        AngConfigManager.INSTANCE.importBatchConfig("vless://u1@example.org:8001#Link", "", true, item, "10.9.9.9");

        ServerConfig config = server(0);
        assertEquals("7", config.getServerid());
        assertEquals("Germany", config.getName());
        assertEquals("de", config.getFlag());
        assertEquals(false, config.getStatus());
        assertEquals("10.9.9.9:8001", hostPort(config));
    }
}
