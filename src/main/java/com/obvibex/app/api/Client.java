package com.obvibex.app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.obvibex.app.ui.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {
    private static Retrofit retrofit;
    private static String TAG = "ATRA_DEBUG_CLIENT";

    public static Retrofit getClient(String server_Url,
                                     final Context context) {
        final Util utilClass = Util.getInstance(context);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The device ID is read once per client and sent on every request, both as a header value
        // and as part of a header name.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        httpClient.connectTimeout(15, TimeUnit.SECONDS);

        // The zone is captured when the client is built, so a later change is not sent until
        // getClient runs again.
        TimeZone tz = TimeZone.getDefault();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();
                HttpUrl newUrl = originalHttpUrl.newBuilder().build();

                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                    // Only the first signer is hashed; if the array is empty or the lookup fails,
                    // the exception is swallowed and the request goes out without a "signature"
                    // parameter.
                    Signature signature = packageInfo.signatures[0];
                    // A 20-byte SHA-1 digest encodes to 28 Base64 characters with one '=' pad;
                    // without NO_WRAP, Android also appends a newline, which is percent-encoded
                    // into the query.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    newUrl = newUrl.newBuilder().addQueryParameter("signature", Base64.encodeToString(md.digest(), Base64.URL_SAFE)).build();
                } catch (Exception ignore) {
                }

                try {
                    newUrl = newUrl.newBuilder().addQueryParameter(
                            "package", Base64.encodeToString(context.getPackageName().getBytes(), Base64.URL_SAFE)
                    ).build();
                } catch (Exception ignore) {
                }

                // Reports which of the configured packages are installed on the device
                try {
                    PackageManager pm = context.getPackageManager();
                    List<String> package_names = utilClass.api_init.getConfig().getPackageNamesDetector();
                    // An empty list adds no parameter. A failure here, such as a missing config,
                    // is only logged, and the request still proceeds.
                    if (package_names.size() > 0) {
                        // HashMap keys come out in no fixed order in the JSON, and a duplicate
                        // name keeps a single entry.
                        Map<String, Boolean> packageNames = new HashMap<String, Boolean>();

                        for (int i = 0; i < package_names.size(); i++) {
                            String p = package_names.get(i);
                            try {
                                // Only NameNotFoundException means "not installed". Any other
                                // exception leaves this loop and drops the whole map.
                                pm.getPackageInfo(p, PackageManager.GET_ACTIVITIES);
                                packageNames.put(p, true);
                            } catch (PackageManager.NameNotFoundException ignore) {
                                packageNames.put(p, false);
                            }
                        }

                        newUrl = newUrl.newBuilder().addQueryParameter(
                                "package_names", Base64.encodeToString(new Gson().toJson(packageNames).getBytes(), Base64.URL_SAFE)
                        ).build();
                    }
                } catch (Exception e){
                    Log.d(TAG, String.valueOf(e.getMessage()));
                }

                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("x-device-id", android_id)
                        .addHeader("x-android", Build.VERSION.RELEASE)
                        .addHeader("x-version-code", "227")
                        .addHeader("x-version", "2.4.0")
                        .addHeader("x-server-id", utilClass.pref.getString("selected_key", ""))
                        .addHeader("x-" + android_id, "227")
                        .url(newUrl)
                        .method(original.method(), original.body());

                try {
                    requestBuilder = requestBuilder.addHeader("x-time-zone", tz.getID());
                } catch (Exception ignore) {
                    ;
                }

                try {
                    requestBuilder = requestBuilder.addHeader("x-language", Locale.getDefault().getDisplayLanguage());
                } catch (Exception ignore) {
                    ;
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });


        OkHttpClient client = httpClient.build();
        // Every call builds a new client and replaces the shared field.
        retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(server_Url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        return retrofit;

    }


    public static api getApi(Context context) {

        // A system property can override the base URL. Retrofit requires that URL to end with '/'.
        return getClient(System.getProperty("obvibex.api.url", "https://dl.vpnservice.example/api/v1/"), context).create(api.class);

    }

}
