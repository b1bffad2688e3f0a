/*
 * Single-method callback interface that receives one string per event.
 */
package com.fast.free.great.vpn.servers;

public interface CustomEventListener {
    void onEvent(String s);
}
