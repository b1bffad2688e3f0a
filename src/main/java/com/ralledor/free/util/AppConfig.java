/*
 * Gives read access to a JSON configuration that is stored as one string in the "app_pref"
 * preferences under "app_file_json". The string is parsed once in the constructor. Lookups then
 * walk named sections such as "settings", "langs", "app", "conns", "proxies" and nested objects
 * like admob entries. Each getter catches JSONException, prints it and returns a fallback instead
 * of throwing, so callers must handle null, 0, -1 or "" as "missing". The set methods copy
 * selected "settings" values back into "app_pref" as typed preferences for code that reads
 * preferences directly.
 */
package com.ralledor.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    /**
     * Never null after construction; it is an empty object when nothing is stored or parsing
     * fails.
     */
    private JSONObject config;

    public AppConfig(Context context) {
        // Assigned before parsing, so a malformed stored string leaves this empty object in place
        // instead of a half-built one.
        config = new JSONObject();
        try {
            SharedPreferences sp = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            String string_config = sp.getString("app_file_json", null);

            if(string_config != null){
                config = new JSONObject(string_config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-level lookup; returns null if either level is absent or is not an object.
     */
    public JSONObject get(String name, String subname) {
        try {
            return config.getJSONObject(name).getJSONObject(subname);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null both when the "settings" section is missing and when the key is absent from it.
     */
    public String getSetting(String subname) {
        try {
            JSONObject _conf = config.getJSONObject("settings");
            if(_conf.has(subname)){
                return _conf.getString(subname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getlangString(String subName){
        try {
            JSONObject _conf = config.getJSONObject("langs");
            if(_conf.has(subName)){
                return _conf.getString(subName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies settings.default into the "current_server" preference; if the key is absent, the
     * preference keeps its previous value.
     */
    public void setDefaultServer(Context context){
        try {
            JSONObject _conf = config.getJSONObject("settings");
            if(_conf.has("default")){
                int default_s = _conf.getInt("default");
                SharedPreferences sp = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                sp.edit().putInt("current_server",default_s).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores only "ads_under_vpn"; "show_when_connected" is read here just for logging, with
     * optBoolean giving false when it is absent.
     */
    public void setAdsUnderVpn(Context context){
        try {
            JSONObject _conf = config.getJSONObject("settings");
            if(_conf.has("ads_under_vpn")){
                Boolean adsUnderVpn = _conf.getBoolean("ads_under_vpn");
                Boolean show_ads = _conf.optBoolean("show_when_connected");
                Log.d("MEHTI ADS Disallow apps",adsUnderVpn  + "");
                Log.d("MEHTI Show Ads", show_ads + "");
                SharedPreferences sp = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                sp.edit().putBoolean("ads_under_vpn",adsUnderVpn).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors settings.show_when_connected into "app_pref"; AppOpenManager later reads that
     * preference to decide whether ads need an active VPN.
     */
    public void setAdsLoadWhenConnected(Context context){
        try {
            JSONObject _conf = config.getJSONObject("settings");
            if(_conf.has("show_when_connected")){
                Boolean show_ads = _conf.getBoolean("show_when_connected");
                SharedPreferences sp = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                sp.edit().putBoolean("show_when_connected",show_ads).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a missing section or key, which callers cannot tell apart from a stored 0.
     */
    public int getSettingInt(String subname) {
        try {
            JSONObject _conf = config.getJSONObject("settings");
            if(_conf.has(subname)){
                return _conf.getInt(subname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses -1, not 0, as the missing marker for the "app" section.
     */
    public int getAppInt(String subname) {
        try {
            JSONObject _conf = config.getJSONObject("app");
            if(_conf.has(subname)){
                return _conf.getInt(subname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String getAppString(String subname) {
        try {
            JSONObject _conf = config.getJSONObject("app");
            if(_conf.has(subname)){
                return _conf.getString(subname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getSetting, but the top-level section name is given by the caller.
     */
    public String getSubType(String tagname, String subname){
        try {
            JSONObject _conf = config.getJSONObject(tagname);
            if(_conf.has(subname)){
                return _conf.getString(subname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONArray getServerList() {
        try {
            return config.getJSONArray("conns");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getProxiesList(){
        try {
            return config.getJSONArray("proxies");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An index outside the "conns" array raises JSONException, so it returns null just like a
     * missing field.
     */
    public String getConfig(int index, String name) {
        try {
            return config.getJSONArray("conns").getJSONObject(index).getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" instead of null on any miss, so callers such as AppOpenManager.getTime can call
     * equalsIgnoreCase on the result directly.
     */
    public String getString(String tag, String subname , String name) {
        try {
            return config.getJSONObject(tag).getJSONObject(subname).getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a boxed Boolean that is null on a miss; callers that unbox it without a null check
     * throw a NullPointerException.
     */
    public Boolean getBoolean(String tag, String subname , String name) {
        try {
            return config.getJSONObject(tag).getJSONObject(subname).getBoolean(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any missing level yields 0; for keys like "after" or "time" that makes the gate in
     * AppOpenManager pass.
     */
    public int getInt(String tag, String subname, String name) {
        try {
            return config.getJSONObject(tag).getJSONObject(subname).getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Number of entries in "conns", or 0 when the array is missing.
     */
    public int getConfigSize() {
        try {
            return config.getJSONArray("conns").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
