/*
 * Holds one server entry: the constructor stores its arguments and derives a free flag from the
 * type string. Getters then read the values back, and only position stays public and writable.
 */
package com.fast.free.great.vpn.servers;

public class ServerModel {
    private final String country;
    private final String name;
    private final String ip;
    public int position;
    private final boolean free;
    private final int signal;
    private final String protocel;

    public ServerModel(String mC, String mN, String mI, String type, int i, int signal, String protocel) {
        country = mC;
        name = mN;
        ip = mI;
        position = i;
        // Case-insensitive, so "FREE" counts as free; any other text gives false, and a null type
        // throws.
        free = (type.equalsIgnoreCase("free"));
        this.signal = signal;
        this.protocel = protocel;
    }

    public String getCountryName() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public String getServerName() {
        return name;
    }

    public int getSignal() {
        return signal;
    }
    /**
     * Returns the protocel argument, not the type string used to set the free flag.
     */
    public String get_type() {
        return protocel;
    }
    public boolean isFree() {
        return free;
    }
}
