/*
 * Holds one server's country, name, address, free flag, signal and protocol, all fixed at
 * construction, plus a publicly writable position.
 */
package com.ralledor.free.ui.vpn.servers;

public class ServerModel {

    private final String country;
    private final String name;
    private final String ip;
    private final boolean free;
    private final int signal;
    private final String protocel;
    public int position;


    public ServerModel(  String country, String name, String ip, String type, int position, int signal, String protocel) {
        this.country = country;
        this.name = name;
        this.ip = ip;
        this.position = position;
        // Only a type equal to "free", ignoring case, sets the flag; a null type throws
        // NullPointerException.
        this.free = type.equalsIgnoreCase("free");
        this.signal = signal;
        this.protocel = protocel;

    }

    public String getCountryName() {
        return country;
    }

    public String getServerName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public boolean isFree() {
        return free;
    }

    public int getSignal() {
        return signal;
    }

    /**
     * Returns the protocol string, not the type argument that decided the free flag.
     */
    public String get_type(){
        return protocel;
    }

}
