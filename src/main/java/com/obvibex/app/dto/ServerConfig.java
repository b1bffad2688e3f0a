/*
 * Holds one server's connection data and the app's own fields for it, and turns them into the JSON
 * that the V2Ray core runs. Companion.create is the only code here that sets configType.
 * MmkvManager stores instances as Gson JSON, so the field names here are the stored keys.
 * getV2rayConfig prefers fullConfig when one is set. Otherwise it wraps outboundBean in a fresh
 * V2rayConfig.
 */
package com.obvibex.app.dto;

import com.google.gson.Gson;

import java.util.Collections;

/** One server: how to reach it (a share link's outbound or a full V2Ray config) and the app's data for it. */
public class ServerConfig {
    /**
     * A static holder, so callers write ServerConfig.Companion.create(type); it needs no
     * ServerConfig instance to call.
     */
    public static final Companion Companion = new Companion();

    private EConfigType configType;
    private String subscriptionId = "";
    private String remarks = "";
    private V2rayConfig.OutboundBean outboundBean;
    private V2rayConfig fullConfig;
    private String serverid = "";
    private String name = "";
    private String flag = "";
    private boolean status = true;

    public static final class Companion {
        public ServerConfig create(EConfigType configType) {
            ServerConfig config = new ServerConfig();
            config.configType = configType;
            return config;
        }
    }

    /** The JSON config that the V2Ray core runs for this server. */
    public String getV2rayConfig() {
        // When a full config is set it wins and is serialized as it is, and outboundBean is not
        // used.
        if (fullConfig != null) {
            return new Gson().toJson(fullConfig);
        }
        // Otherwise the outbound becomes the only entry in outbounds. Gson leaves null fields out
        // by default, so an outbound with protocol "vmess" gives roughly
        // {"outbounds":[{"tag":"proxy","protocol":"vmess",...}]}.
        V2rayConfig config = new V2rayConfig();
        config.outbounds = Collections.singletonList(outboundBean);
        return new Gson().toJson(config);
    }

    public EConfigType getConfigType() {
        return configType;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public V2rayConfig.OutboundBean getOutboundBean() {
        return outboundBean;
    }

    public void setOutboundBean(V2rayConfig.OutboundBean outboundBean) {
        this.outboundBean = outboundBean;
    }

    public void setFullConfig(V2rayConfig fullConfig) {
        this.fullConfig = fullConfig;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
