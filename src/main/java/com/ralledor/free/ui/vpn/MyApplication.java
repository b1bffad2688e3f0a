/*
 * Starts the app process. On creation it schedules a remote-config fetch, initializes MMKV,
 * creates the app-open ad manager, then chooses a base address and downloads an encrypted
 * configuration. checkAddress either reuses a stored "address_changed" value or races two pings.
 * The first ping to succeed wins in start, and the shared started flag makes every later start
 * call return at once. The hex payload is AES-decrypted, stored in "app_pref" under
 * "app_file_json", and read back by fetchOffline and has_data. Progress reaches the splash screen
 * as local "NewAddressFetched" broadcasts whose "type" extra is "network" or "load_banners".
 */
package com.ralledor.free.ui.vpn;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.AppOpenManager;
import com.ralledor.free.util.RequestManager;
import com.ralledor.free.util.Variables;
import com.tencent.mmkv.MMKV;
import com.obvibex.app.service.V2RayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    private boolean fast_start = false;

    /**
     * Set by the first start call. After that, start returns at once and ping ignores its
     * failures.
     */
    private boolean started = false;
    /**
     * Shared by both pinger threads, so it is atomic. It only counts failures that happen before
     * any address has started.
     */
    private final AtomicInteger fail_ping = new AtomicInteger();
    /**
     * Assigned in initStartUp. fetchOffline and has_data read it, so they need initStartUp to have
     * run first.
     */
    private SharedPreferences pref;
    public static AppOpenManager appOpenManager;


    @Override
    public void onCreate() {
        super.onCreate();

        // Both calls run before the ad manager and address logic. The remote-config result arrives
        // later and only writes a stored value.
        fetchRemoteConfig();
        v2ray();
        try {
            appOpenManager = new AppOpenManager(
                    MyApplication.this);

            // Must come before checkAddress or start, because it assigns pref, which fetchOffline
            // reads on the running-tunnel path.
            initStartUp();
            // When a tunnel is already up, the pings are skipped and the first address from
            // Variables goes straight to start.
            if (!isServiceRunning())
                checkAddress();
            else
                start(new Variables().address_1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig(
    ) {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Fetched values are cached for at least 3600 seconds before another network fetch is
            // made.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                    .Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The XML defaults give getString a value even before any fetch succeeds.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> {

                        try{
                            if (task.isSuccessful()) {

                                // The result is true only when newly fetched values were
                                // activated. If the active values did not change, nothing is
                                // written.
                                boolean updated = task.getResult();
                                if (updated) {
                                     SharedPreferences pref = getSharedPreferences("app_pref", MODE_PRIVATE);
                                     SharedPreferences.Editor editor = pref.edit();
                                     // Copies the remote "url" value into the app preferences
                                     // under "server_address".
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
     * "-1" is the default meaning no override address is stored. Any other stored value is passed
     * straight to start.
     */
    private void checkAddress() {
        SharedPreferences pref = getSharedPreferences("app_pref", 0);
        String address_changed = pref.getString("address_changed", "-1");
        if (address_changed.equalsIgnoreCase("-1")) {
            Variables variables = new Variables();
            // Both addresses are probed in parallel. Whichever connects first reaches start, and
            // the other thread's call returns because started is already set.
            Thread pinger1 = new Thread(() -> ping(variables.address_1));
            Thread pinger2 = new Thread(() -> ping(variables.address_2));
            pinger1.start();
            pinger2.start();
        } else {
            start(address_changed);
        }
    }

    /**
     * Only opens a TCP connection, with a 5-second connect timeout, and reads no response. A
     * successful connect is enough to call start with that url.
     */
    public void ping(String url) {
        try {
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            ((HttpURLConnection) connection).disconnect();
            start(url);
        } catch (Exception e) {
            // Failures that arrive after another address has already started are ignored.
            if (!started) {
                // With two pingers, the count reaches 2 only when both failed first. For example,
                // the first failure gives 1 and the second gives 2, which sends "network".
                if (fail_ping.incrementAndGet() == 2) {
                    send_broadcast("network");
                }
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes the first-run marker "pref_last_version" = 1 to the default preferences, then
     * initializes MMKV, which must happen before any MMKV storage is used.
     */
    private void v2ray() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        //First run
        int version = pref.getInt("pref_last_version", 0);
        if (version == 0) {
            SharedPreferences.Editor editor = pref.edit();

            editor.putInt("pref_last_version", 1);

            editor.apply();
        }
        MMKV.initialize(getApplicationContext());
    }

    /**
     * Binds pref and, through has_data, applies any cached configuration to AppConfig before a new
     * download starts.
     */
    private void initStartUp() {
        try {
            pref = getSharedPreferences("app_pref", 0);
            if (!has_data()) {
                fast_start = true;
                fast_start = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void start(String url) {
        if (started) {
            return;
        }
        started = true;
        url += "/free_dom";
        SharedPreferences pref = getSharedPreferences("app_pref", 0);
        pref.edit().putString("domain", url).apply();
        // With no active network, a running tunnel reuses the cached configuration. Otherwise
        // "network" is sent so the splash screen shows its error dialog.
        if (!isNetworkAvailable()) {
            if (isServiceRunning()) {
                JSONObject offline_data = fetchOffline();
                fetch(offline_data, url);
            } else {
                send_broadcast("network");
            }
            return;
        }

        // With a tunnel running, the cache is used even when online. Only when no tunnel runs does
        // fetch get null, which forces a fresh download.
        if (isServiceRunning()) {
            JSONObject offline_data = fetchOffline();
            fetch(offline_data, url);
        } else {
            fetch(null, url);
        }
    }

    /**
     * A null offline_data starts a download on a background thread. Cached data only schedules
     * "load_banners" on the main thread after 1000 ms.
     */
    private void fetch(JSONObject offline_data, String url) {
        if (offline_data == null) {
            Thread call_api = new Thread(() -> {
                String language = null;
                Locale locale;
                // From API 24 the first entry of the system locale list is used. Older versions
                // read the single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    //noinspection deprecation
                    locale = Resources.getSystem().getConfiguration().locale;
                }
                language = locale.getLanguage();
                OkHttpClient client = new OkHttpClient();
                try {
                    // The no-cache header and FORCE_NETWORK keep the response from coming out of
                    // the HTTP cache. The version code, language and timezone ID go as headers.
                    client.newCall(new Request.Builder().url(url)
                                    .addHeader("Cache-Control", "no-cache")
                                    .addHeader("version", String.valueOf(BuildConfig.VERSION_CODE))
                                    .addHeader("locale", language.toLowerCase())
                                    .addHeader("tz", TimeZone.getDefault().getID())
                                    .cacheControl(CacheControl.FORCE_NETWORK).build())
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    try {
                                        e.printStackTrace();
                                        // "network" is broadcast only when a cached configuration
                                        // exists. With no cache, a failed request sends no
                                        // broadcast here.
                                        if (fetchOffline() != null) {
                                            send_broadcast("network");
                                        }

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    // A non-2xx reply is reported through RequestManager. With no
                                    // cache, an IOException is thrown out of the callback; with a
                                    // cache, "network" is sent.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        new RequestManager().fail_to_open(getApplicationContext(), response.message() + " - Unsuccessfull response");
                                        if (fetchOffline() == null) {
                                            throw new IOException("Unexpected code " + response);
                                        } else {
                                            send_broadcast("network");
                                            return;
                                        }
                                    }
                                    // The body is read fully into a string before the response is
                                    // closed.
                                    String responseData = response.body().string();
                                    response.close();
                                    response.body().close();
                                    // isJSONValid decrypts once to check the payload, and
                                    // save_data decrypts again to store the plaintext. An invalid
                                    // payload is only reported, and no broadcast follows.
                                    if (isJSONValid(responseData)) {
                                        save_data(responseData);
                                        Init();
                                    } else {
                                        new RequestManager().fail_to_open(getApplicationContext(), response.message() + " - JSON INVALID");
                                    }

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            call_api.start();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> send_broadcast("load_banners"), 1000);
        }
    }

    /**
     * Tells the splash screen the configuration is ready. send_broadcast adds its own 500 ms
     * delay.
     */
    final void Init() {
        send_broadcast("load_banners");
    }


    /**
     * Stores the decrypted JSON, not the ciphertext. If decryption fails, it returns before
     * writing, so the earlier cached configuration stays in place.
     */
    final void save_data(String json) {
        String data;
        try {
            data = decryptPayload(json);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        SharedPreferences pref = getSharedPreferences("app_pref", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("app_file_json", data);
        edit.apply();
    }

    /**
     * Returns the parsed cache, or null when nothing is stored or the stored text does not parse
     * as a JSON object.
     */
    final JSONObject fetchOffline() {
        String json = pref.getString("app_file_json", null);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true only when the text decrypts and the plaintext parses as a JSONObject. Bad hex,
     * bad padding or bad JSON all give false.
     */
    public boolean isJSONValid(String test) {
        try {
            String data = decryptPayload(test);
            new JSONObject(data);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * The key seed comes from Variables.getDex. decrypt does the actual work.
     */
    private String decryptPayload(String text) throws Exception {
        Variables variables = new Variables();
        return decrypt(variables.getDex(), text);
    }


    /**
     * The key is the MD5 of the seed's UTF-8 bytes, so it is always 16 bytes, which means AES-128
     * in ECB mode with PKCS7 padding. The input must be hex, and the output is decoded with the
     * platform default charset.
     */
    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes("UTF-8"));
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES/ECB/PKCS7Padding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] original = cipher.doFinal(toByte(encrypted));
        return new String(original);
    }


    /**
     * Each pair of hex characters becomes one byte. "0aff" gives {0x0A, 0xFF}, since 255 narrows
     * to -1. An odd trailing character is dropped by the division, and a non-hex character throws
     * NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * The MD5 digest is always 16 bytes, whatever the seed length.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return md.digest(seed);
    }

    /**
     * When the cache parses, it applies the ad settings to AppConfig. The default server is set
     * only when no tunnel is running, so an active connection's server is not replaced.
     */
    private boolean has_data() {
        String json = pref.getString("app_file_json", null);
        if (json != null) {
            try {
                new JSONObject(json);

                AppConfig appConfig = new AppConfig(getApplicationContext());
                appConfig.setAdsUnderVpn(getApplicationContext());
                appConfig.setAdsLoadWhenConnected(getApplicationContext());

                if (!isServiceRunning()) {
                    appConfig.setDefaultServer(getApplicationContext());
                }

                return true;
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Counts as running if the OpenVPN status is "connected" or the V2Ray service is in the
     * running-service list.
     */
    private boolean isServiceRunning() {
        if (OpenVPNService.getStatus().equalsIgnoreCase("connected") || isv2rayRunning(V2RayVpnService.class))
            return true;
        return false;
    }

    private boolean isv2rayRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts to the main looper after 500 ms, so callers on OkHttp or pinger threads can use it.
     * Starter's receiver, registered in onStart, handles it.
     */
    final void send_broadcast(final String type) {
        if (Starter.registered) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The "from" value "start" is what Starter uses to set its starter flag.
                    Intent intent = new Intent("NewAddressFetched");
                    intent.putExtra("type", type);
                    intent.putExtra("from", "start");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }, 500);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("NewAddressFetched");
                    intent.putExtra("type", type);
                    intent.putExtra("from", "start");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }, 500);
        }
    }
}
