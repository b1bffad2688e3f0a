/*
 * Lists the kinds of server config, each paired with the URI scheme that its share links start
 * with; CUSTOM has an empty scheme.
 */
package com.obvibex.app.dto;

public enum EConfigType {
    VMESS("vmess://"),
    CUSTOM(""),
    TROJAN("trojan://"),
    VLESS("vless://");

    private final String protocolScheme;

    EConfigType(String protocolScheme) {
        this.protocolScheme = protocolScheme;
    }

    public String getProtocolScheme() {
        return protocolScheme;
    }
}
