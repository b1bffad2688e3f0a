/*
 * Read-only access to the app's remote configuration, stored as a JSON string under "appdata" in
 * the "app_pref" shared preferences and parsed once in the constructor. Getters walk fixed
 * sections ("app", "settings", "conns", "proxies") or a caller-given type/subType nesting, and on
 * a missing path or wrong value type print the JSONException and return a fallback (null, -1, 0 or
 * "") instead of throwing, so callers must check results. Three set methods copy single settings
 * back into "app_pref" for code that reads plain preferences. Each instance is a snapshot: a new
 * instance is needed to see a later "appdata".
 */
package com.fast.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    /**
     * Starts empty so that, when no data is stored or it fails to parse, every getter takes its
     * JSONException fallback path.
     */
    private JSONObject config = new JSONObject();

    /**
     * Absent "appdata" returns early and malformed JSON is caught; in both cases config stays the
     * empty object.
     */
    public AppConfig(Context context) {

        try {
        SharedPreferences sharedPref = context.getSharedPreferences(
                        "app_pref", Context.MODE_PRIVATE);
        String data = sharedPref.getString("appdata",null);

            if (null==data){
                return;
            }

            setObject(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object at config[type][subType]; null if either level is absent or not an
     * object.
     */
    public JSONObject get(String type, String subType) {
        try {
            return config.getJSONObject(type).getJSONObject(subType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * An absent key returns -1 quietly thanks to the has() check; a missing "app" section or a
     * non-numeric value prints the exception and also returns -1.
     */
    public int getAppInt(String key){
        try {
            JSONObject jobj = config.getJSONObject("app");
            if (jobj.has(key))
            return jobj.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same lookup as getAppInt but for strings, with null as the fallback.
     */
    public String getAppString(String key){
        try {
            JSONObject jobj = config.getJSONObject("app");
            if (jobj.has(key))
            return jobj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns a boxed Boolean so a missing path can come back as null; callers that unbox it
     * directly, as in if (status), get a NullPointerException on that case.
     */
    public Boolean getBoolean(String type, String subType, String key) {
        try {
            return config.getJSONObject(type).getJSONObject(subType).getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a field of the index-th server entry in "conns"; an index outside 0..getConfigSize()-1
     * throws inside and yields null.
     */
    public String getConfig(int index,String key) {
        try {
            JSONArray array = config.getJSONArray("conns");
            return array.getJSONObject(index).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns 0 when "conns" is absent, so a loop over 0..size-1 runs zero times.
     */
    public int getConfigSize() {
        try {
            JSONArray array = config.getJSONArray("conns");
            return array.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The 0 fallback cannot be told apart from a configured 0; AppOpenManager reads a 0 "after" or
     * "time" as no restriction.
     */
    public int getInt(String type, String subType, String key) {
        try {
            return config.getJSONObject(type).getJSONObject(subType).getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }
    public JSONArray getProxiesList(){
        try {

            return config.getJSONArray("proxies");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONArray getServerList(){
        try {

            return config.getJSONArray("conns");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    public String getSetting(String key){
        try {
            JSONObject jobj = config.getJSONObject("settings");
            if (jobj.has(key))
            return jobj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 both when "settings" lacks the key and when the section or value is unusable.
     */
    public int getSettingInt(String key){
        try {
            JSONObject jobj = config.getJSONObject("settings");
            if (jobj.has(key))
                return jobj.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Falls back to "" rather than null so results can be used with equalsIgnoreCase without a
     * null check, as getTime does with "even_odd".
     */
    public String getString(String type, String subType, String key) {
        try {
            return config.getJSONObject(type).getJSONObject(subType).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSubType(String type, String subType) {
        try {
            JSONObject jobj = config.getJSONObject(type);
            if (jobj.has(subType))
                return jobj.getString(subType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies settings.show_when_connected into "app_pref", where AppOpenManager reads it; when the
     * key is absent the stored preference is left unchanged.
     */
    public void setAdsLoadWhenConnected(Context context){
        try {
            JSONObject jobj = config.getJSONObject("settings");
            if (jobj.has("show_when_connected")){
                Boolean status = jobj.getBoolean("show_when_connected");
                SharedPreferences sharedPref = context.getSharedPreferences(
                        "app_pref", Context.MODE_PRIVATE);
                sharedPref.edit().putBoolean("show_when_connected",status).apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies settings.default into the "current_server" int preference; no write happens when the
     * key is absent.
     */
    public void setDefaultServer(Context context){
        try {
            JSONObject jobj = config.getJSONObject("settings");
            if (jobj.has("default")){
                int defaultServer = jobj.getInt("default");
                SharedPreferences sharedPref = context.getSharedPreferences(
                        "app_pref", Context.MODE_PRIVATE);
                sharedPref.edit().putInt("current_server",defaultServer).apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores settings.ads_under_vpn; show_when_connected is read with optBoolean, giving false
     * when missing, and is only logged here, not stored.
     */
    public void setAdsUnderVpn(Context context){
        try {
            JSONObject jobj = config.getJSONObject("settings");
            if (jobj.has("ads_under_vpn")){
                Boolean adsUnderVpn = jobj.getBoolean("ads_under_vpn");
                Boolean showWhenConnected = jobj.optBoolean("show_when_connected");
                Log.d("TORVIK ADS Disallow apps",""+adsUnderVpn);
                Log.d("TORVIK Show Ads Only When Connected",""+showWhenConnected);
                SharedPreferences sharedPref = context.getSharedPreferences(
                        "app_pref", Context.MODE_PRIVATE);
                sharedPref.edit().putBoolean("ads_under_vpn",adsUnderVpn).apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole configuration; later getters on this instance see only the new object.
     */
    public void setObject(JSONObject object) {
        this.config = object;
    }



}
