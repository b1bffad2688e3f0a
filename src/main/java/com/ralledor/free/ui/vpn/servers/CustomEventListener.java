/*
 * Callback contract delivering one string-valued event to its implementer.
 */
package com.ralledor.free.ui.vpn.servers;

public interface CustomEventListener {
    public void onEvent(String s);
}
