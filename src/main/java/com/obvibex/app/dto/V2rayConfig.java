/*
 * Plain classes that Gson maps to and from the outbounds part of a V2Ray JSON config. Each field
 * name is its JSON key, so renaming a field changes the output.
 */
package com.obvibex.app.dto;

import java.util.List;

/** The part of a V2Ray JSON config that the app builds and reads: its outbounds. */
public class V2rayConfig {
    public List<OutboundBean> outbounds;

    public static class OutboundBean {
        /**
         * Every new outbound gets the tag "proxy" unless the caller changes it.
         */
        public String tag = "proxy";
        public String protocol;
        public OutSettingsBean settings;
        public StreamSettingsBean streamSettings;

        public static class OutSettingsBean {
            /**
             * V2Ray reads vnext for user-id protocols such as VMess and VLESS, and servers for
             * password protocols such as Trojan. Normally only one of the two is filled.
             */
            public List<VnextBean> vnext;
            public List<ServersBean> servers;

            public static class VnextBean {
                public String address;
                public int port;
                public List<UsersBean> users;

                public static class UsersBean {
                    public String id;
                    public int alterId;
                    public String security;
                    public String encryption;
                }
            }

            public static class ServersBean {
                public String address;
                public int port;
                public String password;
            }
        }

        public static class StreamSettingsBean {
            /**
             * By default the stream is plain TCP, and the empty security string means no transport
             * security.
             */
            public String network = "tcp";
            public String security = "";
        }
    }
}
