package com.ralledor.free.util;

public class ServerNameResolver {

    /** The English country name of the server at index in the saved config. */
    public String getName(int index) {
        return RemoteConfig.getServerValue(index, "country");
    }
}
