package com.ralledor.free.util;

import com.ralledor.free.ui.vpn.MyApplication;

/** Static reads of the config that the app has saved; a new RemoteConfig takes the saved config again. */
public class RemoteConfig {
    private static AppConfig config;

    public RemoteConfig() {
        config = new AppConfig(MyApplication.appOpenManager.myApplication);
    }

    /** A key of the server at index in "conns", or null. */
    public static String getServerValue(int index, String key) {
        return config.getConfig(index, key);
    }

    public static String getAdValue(String key) {
        return config.getSetting(key);
    }

    public static String getSetting(String key) {
        return config.getSetting(key);
    }

    public static int getNumber(String key) {
        return config.getSettingInt(key);
    }

    public static int getInt(String key) {
        return config.getSettingInt(key);
    }

    public static String getText(String key) {
        return config.getlangString(key);
    }

    public static Boolean getFlag(String section, String sub, String key) {
        return config.getBoolean(section, sub, key);
    }

    public static int getNestedInt(String section, String sub, String key) {
        return config.getInt(section, sub, key);
    }

    public static String getNestedString(String section, String sub, String key) {
        return config.getString(section, sub, key);
    }
}
