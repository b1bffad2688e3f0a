/*
 * Keeps servers in three MMKV stores, all opened in multi-process mode so that more than one
 * process can share them. MAIN holds the guid list as JSON plus the selected guid. SERVER_CONFIG
 * and SERVER_AFF are keyed by guid. encodeServerConfig keeps the list and the selection in step
 * when a server is added. removeServer and removeAllServer clear the entries from all three
 * stores.
 */
package com.obvibex.app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvibex.app.dto.ServerAffiliationInfo;
import com.obvibex.app.dto.ServerConfig;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The servers and their test results, kept in MMKV: the list of guids, one config and one result per guid. */
public final class MmkvManager {
    public static final MmkvManager INSTANCE = new MmkvManager();
    public static final String KEY_SELECTED_SERVER = "SELECTED_SERVER";
    private static final String KEY_ANG_CONFIGS = "ANG_CONFIGS";
    private final Gson gson = new Gson();

    private MmkvManager() {
    }

    private MMKV mainStorage() {
        // Each store is looked up again on every call rather than cached in a field.
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV serverStorage() {
        return MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV serverAffStorage() {
        return MMKV.mmkvWithID("SERVER_AFF", MMKV.MULTI_PROCESS_MODE);
    }

    public List<String> decodeServerList() {
        String json = mainStorage().decodeString(KEY_ANG_CONFIGS);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // Returns a mutable ArrayList, so callers can change it and write it back, as
        // encodeServerConfig and removeServer do.
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public ServerConfig decodeServerConfig(String guid) {
        // A null or empty guid means nothing is selected, so this returns null without reading
        // storage.
        if (guid == null || guid.isEmpty()) {
            return null;
        }
        String json = serverStorage().decodeString(guid);
        return json == null ? null : gson.fromJson(json, ServerConfig.class);
    }

    /** The config of the selected server, or null when none is selected or it is gone. */
    public ServerConfig decodeSelectedServerConfig() {
        return decodeServerConfig(mainStorage().decodeString(KEY_SELECTED_SERVER));
    }

    /** Keeps the config under guid, or under a new guid when guid is empty; the first server kept becomes the selected one. */
    public String encodeServerConfig(String guid, ServerConfig config) {
        // A new key is a random UUID with its dashes removed, which leaves 32 hex characters.
        String key = guid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : guid;
        serverStorage().encode(key, gson.toJson(config));
        List<String> serverList = decodeServerList();
        // Re-encoding an existing guid only overwrites its config; its place in the list and the
        // selection stay as they were.
        if (!serverList.contains(key)) {
            serverList.add(key);
            mainStorage().encode(KEY_ANG_CONFIGS, gson.toJson(serverList));
            String selected = mainStorage().decodeString(KEY_SELECTED_SERVER);
            // For example, starting from an empty store, the first server encoded becomes the
            // selected one, and later additions leave the selection alone.
            if (selected == null || selected.isEmpty()) {
                mainStorage().encode(KEY_SELECTED_SERVER, key);
            }
        }
        return key;
    }

    public void removeServer(String guid) {
        if (guid == null || guid.isEmpty()) {
            return;
        }
        // Clearing the selection here lets the next new server added through encodeServerConfig
        // become selected automatically.
        if (guid.equals(mainStorage().decodeString(KEY_SELECTED_SERVER))) {
            mainStorage().removeValueForKey(KEY_SELECTED_SERVER);
        }
        List<String> serverList = decodeServerList();
        // remove(Object) drops only the first match. A guid that is not in the list leaves the
        // list unchanged, but the list is still written back.
        serverList.remove(guid);
        mainStorage().encode(KEY_ANG_CONFIGS, gson.toJson(serverList));
        serverStorage().removeValueForKey(guid);
        serverAffStorage().removeValueForKey(guid);
    }

    public void removeAllServer() {
        mainStorage().removeValueForKey(KEY_ANG_CONFIGS);
        mainStorage().removeValueForKey(KEY_SELECTED_SERVER);
        serverStorage().clearAll();
        serverAffStorage().clearAll();
    }

    public ServerAffiliationInfo decodeServerAffiliationInfo(String guid) {
        // A guid with no stored result gives null.
        String json = serverAffStorage().decodeString(guid);
        return json == null ? null : gson.fromJson(json, ServerAffiliationInfo.class);
    }

    public void encodeServerTestDelayMillis(String guid, long testResult) {
        // This is a read-modify-write: an existing record has its delay replaced, and a missing
        // one is created first.
        ServerAffiliationInfo info = decodeServerAffiliationInfo(guid);
        if (info == null) {
            info = new ServerAffiliationInfo();
        }
        info.setTestDelayMillis(testResult);
        serverAffStorage().encode(guid, gson.toJson(info));
    }
}
