package com.ralledor.free.util;

public class Variables {
    // Base addresses of the config server (the code appends "/free_dom"); the setting ralledor.config.address points both elsewhere.
    public String address_1 = System.getProperty("ralledor.config.address", "https://dl.vpnservice.example");
    public String address_2 = System.getProperty("ralledor.config.address", "https://dl2.vpnservice.example");

    /** Seed of the config key: the key is the MD5 of it. */
    public String getDex() {
        return "0bv1b3x-fr33-d0m";
    }
}
