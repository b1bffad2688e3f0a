/*
 * An immutable row that the server list reads through getters. ping is a boxed Long, so comparing
 * it with the 123456789 sentinel using == compares references; use equals or unbox it first.
 */
package com.obvibex.app.viewmodel;

/** One row of the server list. A ping of 123456789 means "not measured yet". */
public class ServerListModel {
    private final String name;
    private final int flag;
    private final String token;
    private final Long ping;
    private final boolean status;

    public ServerListModel(String name, int flag, String token, Long ping, boolean status) {
        this.name = name;
        this.flag = flag;
        this.token = token;
        this.ping = ping;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public String getToken() {
        return token;
    }

    public Long getPing() {
        return ping;
    }

    public boolean isStatus() {
        return status;
    }
}
