/*
 * Runs at process start to prepare the app's remote configuration. It starts a Remote Config
 * fetch, then reads the cached config under "appdata" in "app_pref" and applies its ad and server
 * settings. Depending on network and VPN state, it then fetches new encrypted config over HTTP,
 * reuses the cache, or broadcasts "network". A fetched body is hex-encoded AES ciphertext that is
 * decrypted and stored as plain JSON. All broadcasts go out locally as "NewAddressFetched" after
 * 500 ms on the main thread.
 */
package com.fast.free.great;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.fast.free.util.AppConfig;
import com.fast.free.util.AppOpenManager;
import com.fast.free.util.RequestManager;
import com.fast.free.util.Variables;
import com.obvibex.app.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tencent.mmkv.MMKV;
import com.v2ray.ang.service.V2RayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    /**
     * Set when startup finds no usable cached appdata. Init then broadcasts "load_banners" once
     * data arrives.
     */
    private boolean fast_start = false;
    private boolean v2ray_enabled = true;
    /**
     * Holds "app_pref". It is assigned in initStartUp, which must run before fetchOffline,
     * has_data or save_data use it.
     */
    private SharedPreferences pref;

    /**
     * Created in onCreate and reachable statically from the rest of the app.
     */
    public static AppOpenManager appOpenManager;

    /**
     * Fetches Remote Config at most once an hour. When activation changes values, the "url" key is
     * copied into "app_pref" as "server_address". Failures are only printed.
     */
    private void fetchRemoteConfig(){
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                    .Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> {

                        try{
                            if (task.isSuccessful()) {

                                // getResult is true only when newly fetched values were activated.
                                // Unchanged config leaves the stored address untouched.
                                boolean updated = task.getResult();
                                if (updated) {
                                     SharedPreferences pref = getSharedPreferences("app_pref", MODE_PRIVATE);
                                     SharedPreferences.Editor editor = pref.edit();
                                     editor.putString("server_address", firebaseRemoteConfig.getString("url"));
                                     editor.apply();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends "load_banners" only when startup had no cached data; otherwise it does nothing.
     */
    final void Init(){
            if(fast_start){
                send_broadcast("load_banners");
            }
    }


    private String decryptPayload(String text) throws Exception {
        Variables variables = new Variables();
        return decrypt(variables.getDex(), text);
    }

    /**
     * Builds a 16-byte AES key from the MD5 digest of the key string's UTF-8 bytes, then decrypts
     * the hex text in ECB mode with PKCS7 padding. The plaintext is decoded with the platform
     * default charset.
     */
    public static String decrypt(String _key, String command) throws Exception {
        byte[] key = _key.getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("MD5");
        key = sha.digest(key);

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] result = cipher.doFinal(toByte(command));
        return new String(result);
    }

    /**
     * Turns each pair of hex digits into one byte, so "0aff" gives 0x0a and 0xff (255, stored as
     * -1). An odd trailing digit is ignored, and non-hex text throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    /**
     * A null argument starts a network load of the encrypted config. A non-null argument only runs
     * Init; the object itself is never read.
     */
    final void fetch(JSONObject data){
        if(data == null){
            // The thread only builds and enqueues the request; OkHttp runs the callbacks on its
            // own threads.
            new Thread(() -> {
                OkHttpClient client = new OkHttpClient();
                Variables variables = new Variables();
                String url = variables.getAddress(getApplicationContext());

                try {
                    Request request = new Request.Builder().url(url).addHeader("Cache-Control", "no-cache")
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build();

                    Call call = client.newCall(request);
                    call.enqueue(new Callback() { 
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                e.printStackTrace();
                                // On failure, the address is refreshed through Variables, and
                                // cached data, if any, is used in place of the network result.
                                variables.getNewAddress(getApplicationContext());
                                JSONObject storedAppData =  fetchOffline();
                                if (storedAppData != null) {
                                    fetch(storedAppData);
                                }
                                new RequestManager().fail_to_open(getApplicationContext(), e.getMessage()+" - FAILED REQUEST");
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }


                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // For a non-2xx response, the failure is reported and cached data is
                            // used if present. With no cache, an IOException is thrown from the
                            // callback.
                            if (!response.isSuccessful()) {
                                String message = response.message();
                                response.close();
                                new RequestManager().fail_to_open(getApplicationContext(), message+" - Unsuccessfull response");

                                JSONObject storedAppData =  fetchOffline();
                                variables.getNewAddress(getApplicationContext());
                                if (storedAppData != null) {
                                    fetch(storedAppData);
                                }else{
                                    throw new IOException("Unexpected code " + response);
                                }
                            }else{
                               // Reads the whole body into a string before the response is closed.
                               String body = response.body().string();
                               response.close();
                               response.body().close();
                               
                               // isJSONValid decrypts the body to check it, and save_data decrypts
                               // it again to store the plain JSON.
                               if(!isJSONValid(body)){
                                   new RequestManager().fail_to_open(getApplicationContext(), response.message()+" - JSON INVALID");
                               }else{
                                   save_data(body);
                                   // Runs even when save_data could not decrypt, since save_data
                                   // only prints that failure.
                                   Init();
                               }
                            }
                        }
                        });
                }catch (Exception e){
                    // Errors while building or enqueuing the request, such as a malformed URL,
                    // also refresh the address.
                    variables.getNewAddress(getApplicationContext());
                    e.printStackTrace();
                }

            }).start();
        }else{
            Init();
        }

    }

    /**
     * Returns the cached decrypted config as JSON, or null when nothing is stored or the stored
     * text does not parse.
     */
    final JSONObject fetchOffline() {
        String appdata = pref.getString("appdata", null);

        if(appdata == null){
            return null;
        }else{

            try {
                return new JSONObject(appdata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true when the cached appdata parses. It also applies that cache's ad settings, and
     * the default server only while no VPN is running. Exceptions other than JSONException pass up
     * to initStartUp.
     */
    private boolean has_data(){
        String appdata = pref.getString("appdata", null);

        if(appdata == null){
            return false;
        }else{

            try {
                new JSONObject(appdata);
                AppConfig config = new AppConfig(getApplicationContext());
                config.setAdsUnderVpn(getApplicationContext());
                config.setAdsLoadWhenConnected(getApplicationContext());
                if(!isServiceRunning()){
                    config.setDefaultServer(getApplicationContext());
                }

                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    private void initStartUp(){
        try {
            pref = getSharedPreferences("app_pref", MODE_PRIVATE);

            // If has_data throws anything else, the catch below leaves fast_start false.
            if (!has_data()) {
                fast_start = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True if OpenVPN reports "connected" or the V2Ray service appears among the running services.
     */
    private boolean isServiceRunning() {
        if(OpenVPNService.getStatus().equalsIgnoreCase("connected")){
            return true;
        }else if(isv2rayRunning(V2RayVpnService.class)){ 
            return true;
        }else {
            return false;
        }
    }

    private boolean isv2rayRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of each listed running service with the given class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes, or an
     * empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit bytes, so 0x05 becomes "05", not "5".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Decrypts and stores the config under "appdata". If decryption fails, nothing is written and
     * any earlier cache stays.
     */
    final void save_data(String body){
     String data;
     try {
       data = decryptPayload(body);
     }catch (Exception e){
         e.printStackTrace();
         return;
     }

     SharedPreferences.Editor editor = pref.edit();
     editor.putString("appdata", data);
     editor.apply();
    }

    /**
     * Both branches post the same delayed broadcast, whatever Starter.registered holds.
     */
    private void send_broadcast(final String type){
        if (Starter.registered){
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent intent = new Intent("NewAddressFetched");
                    intent.putExtra("type", type);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }, 500);
        }else{
                new Handler(Looper.getMainLooper()).postDelayed(() ->{
                    Intent intent = new Intent("NewAddressFetched");
                    intent.putExtra("type", type);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }, 500);
        }
    }

    /**
     * Online without a VPN, fetches from the network. With a VPN running, online or not, passes
     * the cached data to fetch, which only runs Init. Offline without a VPN, broadcasts "network".
     */
    private void start(){
        if(isNetworkAvailable()){
            if(isServiceRunning()){
                JSONObject storedAppData = fetchOffline();
                fetch(storedAppData);
            }else{
                fetch(null);
            }
        }else{
            if(isServiceRunning()){
                JSONObject storedAppData = fetchOffline();
                fetch(storedAppData);
            }else{
                send_broadcast("network");
            }
        }
    }

    /**
     * Marks the first run by setting "pref_last_version" to 1 in the default preferences, then
     * initializes MMKV storage.
     */
    private void v2ray(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int lastVersion = sharedPreferences.getInt("pref_last_version", 0);

        if (lastVersion == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("pref_last_version", 1);
            editor.apply();

        }

        MMKV.initialize(getApplicationContext());

    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(v2ray_enabled){
            v2ray();
        }

        fetchRemoteConfig();
        try {
            // initStartUp must come before start, because start reads pref through fetchOffline.
            appOpenManager = new AppOpenManager(this);
            initStartUp();

            start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Valid means the text decrypts and the plaintext parses as a JSON object. Any exception gives
     * false.
     */
    public boolean isJSONValid(String jsonInString) {

        try {
            String data = decryptPayload(jsonInString);
            new JSONObject(data);
            return true;
        }catch (Exception ex){
            return false;
        }
    }
}
