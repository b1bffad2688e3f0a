/*
 * Parses V2Ray share links into ServerConfig objects and saves them through MmkvManager.
 * importBatchConfig splits the text into lines and, when not appending, first removes the
 * subscription's existing servers. Each line goes to the private importConfig, which parses it and
 * sets the subscription, the name, the API's server fields and an optional address override before
 * storing it. parse reads vmess links as Base64-encoded JSON, and vless and trojan links as URIs
 * with user info, host, port, fragment and query. Any other text gives null, which counts as a
 * failure.
 */
package com.obvibex.app.util;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvibex.app.api.models.ServersItem;
import com.obvibex.app.dto.EConfigType;
import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.dto.V2rayConfig.OutboundBean;
import com.obvibex.app.dto.V2rayConfig.OutboundBean.OutSettingsBean;
import com.obvibex.app.dto.V2rayConfig.OutboundBean.OutSettingsBean.ServersBean;
import com.obvibex.app.dto.V2rayConfig.OutboundBean.OutSettingsBean.VnextBean;
import com.obvibex.app.dto.V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Turns V2Ray share links (vmess://, vless://, trojan://) into server configs kept by MmkvManager. */
public final class AngConfigManager {
    public static final AngConfigManager INSTANCE = new AngConfigManager();

    private AngConfigManager() {
    }

    /** Imports each link of servers (one a line); returns how many were imported. */
    public int importBatchConfig(String servers, String subid, boolean append) {
        return importBatchConfig(servers, subid, append, null, null);
    }

    /** As above, with the app's data of the server (id, name, flag, status) and, when ip is set, that address instead of the link's. */
    public int importBatchConfig(String servers, String subid, boolean append, ServersItem item, String ip) {
        // Blank or null input imports nothing. Because it returns here, the subscription's old
        // servers stay in place even when append is false.
        if (servers == null || servers.trim().isEmpty()) {
            return 0;
        }
        // To replace, each stored server whose subscription id equals subid is removed first.
        // subid must not be null on this path, or equals throws.
        if (!append) {
            for (String guid : MmkvManager.INSTANCE.decodeServerList()) {
                ServerConfig config = MmkvManager.INSTANCE.decodeServerConfig(guid);
                if (config != null && subid.equals(config.getSubscriptionId())) {
                    MmkvManager.INSTANCE.removeServer(guid);
                }
            }
        }
        int count = 0;
        // Each line is trimmed, so "\r\n" endings still parse. An empty line fails in parse and is
        // not counted, so three lines with one blank give 2.
        for (String line : servers.split("\n")) {
            if (importConfig(line.trim(), subid, item, ip) == 0) {
                count++;
            }
        }
        return count;
    }

    /** Imports one share link; returns 0, or -1 when it is not a link of a known protocol. */
    public int importConfig(String str, String subid, ServerConfig removedSelectedServer) {
        // Stored without the API's server fields and without an address override.
        return importConfig(str, subid, null, null);
    }

    private int importConfig(String str, String subid, ServersItem item, String ip) {
        ServerConfig config;
        try {
            config = parse(str);
        } catch (Exception e) {
            return -1;
        }
        if (config == null) {
            return -1;
        }
        config.setSubscriptionId(subid);
        // The link's remark is the default name, and the API's item overrides it when given.
        config.setName(config.getRemarks());
        if (item != null) {
            config.setServerid(item.getId());
            config.setName(item.getName());
            config.setFlag(item.getFlag());
            config.setStatus(item.isStatus());
        }
        if (ip != null) {
            // Only the first entry's address is replaced. vmess and vless configs keep it in
            // vnext, and trojan configs keep it in servers.
            OutSettingsBean settings = config.getOutboundBean().settings;
            if (settings.vnext != null) {
                settings.vnext.get(0).address = ip;
            } else {
                settings.servers.get(0).address = ip;
            }
        }
        MmkvManager.INSTANCE.encodeServerConfig("", config);
        return 0;
    }

    private ServerConfig parse(String str) throws Exception {
        if (str.startsWith(EConfigType.VMESS.getProtocolScheme())) {
            // Everything after the scheme is Base64-encoded JSON. A missing ps, id, add or port
            // makes getAsString or getAsInt throw, while a missing aid defaults to 0.
            String json = new String(Base64.decode(str.substring(EConfigType.VMESS.getProtocolScheme().length()), Base64.DEFAULT), StandardCharsets.UTF_8);
            JsonObject vmess = JsonParser.parseString(json).getAsJsonObject();
            ServerConfig config = ServerConfig.Companion.create(EConfigType.VMESS);
            config.setRemarks(vmess.get("ps").getAsString());
            UsersBean user = new UsersBean();
            user.id = vmess.get("id").getAsString();
            user.alterId = vmess.has("aid") ? vmess.get("aid").getAsInt() : 0;
            user.security = "auto";
            config.setOutboundBean(vnextOutbound("vmess", vmess.get("add").getAsString(), vmess.get("port").getAsInt(), user));
            // net and tls set the transport and security when present. vmess returns before the
            // query parameters below, which apply only to vless and trojan.
            if (vmess.has("net")) {
                config.getOutboundBean().streamSettings.network = vmess.get("net").getAsString();
            }
            if (vmess.has("tls")) {
                config.getOutboundBean().streamSettings.security = vmess.get("tls").getAsString();
            }
            return config;
        }
        boolean vless = str.startsWith(EConfigType.VLESS.getProtocolScheme());
        if (!vless && !str.startsWith(EConfigType.TROJAN.getProtocolScheme())) {
            return null;
        }
        URI uri = new URI(str);
        ServerConfig config = ServerConfig.Companion.create(vless ? EConfigType.VLESS : EConfigType.TROJAN);
        config.setRemarks(uri.getRawFragment() == null ? "" : URLDecoder.decode(uri.getRawFragment(), "UTF-8"));
        // A link without user info makes decode throw, which importConfig turns into -1.
        String userInfo = URLDecoder.decode(uri.getRawUserInfo(), "UTF-8");
        if (vless) {
            UsersBean user = new UsersBean();
            user.id = userInfo;
            user.encryption = "none";
            config.setOutboundBean(vnextOutbound("vless", uri.getHost(), uri.getPort(), user));
        } else {
            ServersBean server = new ServersBean();
            server.address = uri.getHost();
            server.port = uri.getPort();
            server.password = userInfo;
            OutboundBean outbound = new OutboundBean();
            outbound.protocol = "trojan";
            outbound.settings = new OutSettingsBean();
            outbound.settings.servers = Collections.singletonList(server);
            outbound.streamSettings = new OutboundBean.StreamSettingsBean();
            config.setOutboundBean(outbound);
        }
        // the link's transport (type) and security, as far as the stream settings hold them
        Uri link = Uri.parse(str);
        // getQueryParameter returns the decoded value, so ?type=grpc sets network to grpc. An
        // absent parameter leaves the stream settings as they were created.
        if (link.getQueryParameter("type") != null) {
            config.getOutboundBean().streamSettings.network = link.getQueryParameter("type");
        }
        if (link.getQueryParameter("security") != null) {
            config.getOutboundBean().streamSettings.security = link.getQueryParameter("security");
        }
        return config;
    }

    /**
     * Builds the outbound with one server and one user that vmess and vless share. streamSettings
     * is created here so callers can set network and security without a null check.
     */
    private OutboundBean vnextOutbound(String protocol, String address, int port, UsersBean user) {
        VnextBean vnext = new VnextBean();
        vnext.address = address;
        vnext.port = port;
        vnext.users = Collections.singletonList(user);
        OutboundBean outbound = new OutboundBean();
        outbound.protocol = protocol;
        outbound.settings = new OutSettingsBean();
        outbound.settings.vnext = Collections.singletonList(vnext);
        outbound.streamSettings = new OutboundBean.StreamSettingsBean();
        return outbound;
    }
}
