/*
 * Manages full-screen app-open ads from the Google Mobile Ads SDK for the whole process. The
 * constructor starts the SDK and registers for activity callbacks, which track the current
 * activity and UserInfo's foreground state, and for process lifecycle events. On each process
 * ON_START with valid stored config, the current activity decides the path: Starter runs check(),
 * which shows or fetches an "open" ad or falls back to banners, while UserInfo shows a cached ad
 * as "back" or preloads one. Gates combine AppConfig's "admob" sections, the "open_counts" counter
 * and per-type show timestamps in the "timers" preferences, and the "show_when_connected" flag
 * checked against VPN status. Outcomes reach other components as local "NewAddressFetched"
 * broadcasts, and appOpenAd, is_loading and loadTime are shared between the fetch and show
 * callbacks.
 */
package com.fast.free.util;

import Pi.uqsHG;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fast.free.ads.AdMobInit;
import com.fast.free.ads.Controller;
import com.fast.free.great.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.v2ray.ang.service.V2RayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Overwritten by showAdIfAvailable, which reads admob.openapp_v8.id for both the "open" and
     * the "back" path.
     */
    private String AD_UNIT_ID = "";
    private AppOpenAd appOpenAd = null;
    /**
     * Keeps onStart from starting a second preload while one is pending; set in fetchNewAd only
     * after its gates pass, cleared by either load callback.
     */
    private boolean is_loading = false;
    /**
     * Cleared when UserInfo is destroyed so the next onStart calls initialize_ads again.
     */
    private boolean adsInitialized;

    /**
     * Wall-clock milliseconds of the last successful load, used for the four-hour freshness test.
     */
    private long loadTime = 0;
    /**
     * Static; true from onAdShowedFullScreenContent until dismissal, a show failure or any
     * activity's destruction, and read by check()'s timeout to skip the banner fallback.
     */
    private static boolean isShowingAd = false;

    private final MyApplication myApplication;

    private Activity currentActivity;
    /**
     * Static; true on every process start and when UserInfo starts or resumes, false when UserInfo
     * stops.
     */
    public static boolean is_foreground = true;
    /**
     * Static; set when UserInfo is destroyed and cleared on the next process ON_START.
     */
    public static boolean destroyed = false;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        // The SDK is started before the callbacks are registered, so the first onStart already
        // sees adsInitialized set.
        initialize_ads();
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    /**
     * Decides the cold-start ad on Starter. With after=3 and open_counts=2 the count gate fails
     * and banners are requested at once. A null "openapp" setting makes the switch throw, and a
     * null status makes if (status) throw; both land in the catch, which also requests banners. A
     * setting other than "admob" matches no case and sends nothing.
     */
    private void check(AppConfig config) {
        try {
            SharedPreferences sharedPreferences = myApplication.getSharedPreferences("timers", Context.MODE_PRIVATE);

            String adtype = config.getSetting("openapp");
            int after = config.getInt("admob", "openapp_v8", "after");
            int count = sharedPreferences.getInt("open_counts", 0);
            if (count < after) {
                send_broadcast("load_banners");
                return;
            }
            switch (adtype) {
                case "admob":
                    Boolean status = config.getBoolean("admob", "openapp_v8", "status");

                    int timeout = config.getInt("admob", "openapp_v8", "timeout");

                    // getTime applies the status, connection, parity, count and interval gates for
                    // the "openapp_v8" entry.
                    if (getTime("openapp_v8", myApplication.getApplicationContext(), config)) {
                        if (status) {
                            showAdIfAvailable("open");

                            // Fall back to banners if the ad is not showing by the time the timeout expires
                            Utils.setTimeout(() -> {
                                if (isShowingAd) {
                                    return;
                                }

                                send_broadcast("load_banners");
                            }, timeout);

                        } else {
                            send_broadcast("load_banners");
                        }
                    } else {
                        send_broadcast("load_banners");
                    }
                    break;
            }
        }catch (Exception ex){
            send_broadcast("load_banners");

        }
    }

    /**
     * A plain request with no extras or targeting.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The configuration builder sets no options; adsInitialized is set once initialize() returns,
     * without waiting for the completion listener, which is empty.
     */
    private void initialize_ads() {
        try {
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .build();

            MobileAds.initialize(myApplication.getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            MobileAds.setRequestConfiguration(requestConfiguration);
            adsInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the VPN as up when the OpenVPN status string equals "connected" ignoring case, or
     * when a V2RayVpnService instance is listed as running.
     */
    private boolean isMyServiceRunning(Context ctx) {
        if (OpenVPNService.getStatus().equalsIgnoreCase("connected")) {
            return true;
        } else if (isv2rayRunning(V2RayVpnService.class, ctx)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on the fully qualified class name of each running service reported by
     * ActivityManager.
     */
    private boolean isv2rayRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * All outcomes use the "NewAddressFetched" action, with the message, such as "load_banners",
     * in the "type" extra.
     */
    private void send_broadcast(String msg) {
        Intent intent = new Intent("NewAddressFetched");
        intent.putExtra("type", msg);
        LocalBroadcastManager.getInstance(myApplication.getApplicationContext()).sendBroadcast(intent);
    }


    private void updateTime(String type, Context context) {
        try {
            // Stored in seconds, the same unit getTime subtracts before comparing with the config
            // "time" value.
            long time = System.currentTimeMillis() / 1000;
            SharedPreferences preferences = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(type, time);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when "appdata" exists and parses as a JSON object, so onStart does nothing until a
     * config has been stored.
     */
    private boolean validate() {
        SharedPreferences sharedPref = myApplication.getSharedPreferences(
                "app_pref", Context.MODE_PRIVATE);
        String data = sharedPref.getString("appdata", null);

        if (null == data) {
            return false;
        }

        try {
            new JSONObject(data);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000, so
     * true; at 5 hours it is false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Passes only when back_to_app.status is true, open_counts reaches its "after", getTime allows
     * the back_to_app entry, and, with show_when_connected on, a VPN is running; a missing status
     * returns false instead of throwing.
     */
    public boolean check_back_to_app_status() {
        AppConfig config = new AppConfig(myApplication.getApplicationContext());
        Boolean status = config.getBoolean("admob", "back_to_app", "status");
        if (null == status) {
            return false;
        }
        if (!status) {
            return false;
        }

        SharedPreferences sharedPreferences = myApplication.getSharedPreferences("timers", Context.MODE_PRIVATE);
        int after = config.getInt("admob", "back_to_app", "after");
        int count = sharedPreferences.getInt("open_counts", 0);
        if (count < after) {
            return false;
        }


        if (!getTime("back_to_app", myApplication.getApplicationContext(), config)) {
            return false;
        }

        SharedPreferences sharedPref = myApplication.getSharedPreferences(
                "app_pref", Context.MODE_PRIVATE);
        boolean show_when_connected = sharedPref.getBoolean("show_when_connected", false);

        return !show_when_connected || isMyServiceRunning(myApplication.getApplicationContext());
    }

    /**
     * Loads an ad meant to be shown at once; returns early when a fresh ad is cached, and for
     * "back_to_app" only proceeds past check_back_to_app_status.
     */
    public void fetchAd(String type) {
        if (isAdAvailable()) {
            return;
        }

        if (type.equalsIgnoreCase("back_to_app")) {
            if (!check_back_to_app_status()) {
                return;
            }
        }


        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        is_loading = false;
                        loadTime = (new Date()).getTime();
                        // Shows the ad with the same type that requested it, so a fetch started
                        // from showAdIfAvailable ends in a display attempt.
                        showAdIfAvailable(type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        is_loading = false;

                        // Only the cold-start "open" path waits on a banner fallback, so only it
                        // broadcasts on failure.
                        if (type.equalsIgnoreCase("open")) {
                            send_broadcast("load_banners");
                        }
                    }
                };
        AdRequest request = getAdRequest();
        uqsHG.a();


    }

    /**
     * Preloads an ad to keep for the next return to UserInfo, without showing it. Requires
     * currentActivity to be set, since it is dereferenced before any gate. The Controller's "back"
     * pop, or the rewarded ad when that returns false, is tried before the back_to_app gate, so it
     * runs even when no ad is then requested.
     */
    public void fetchNewAd(String type) {

        if (isAdAvailable()) {
            return;
        }
        AppConfig config = new AppConfig(currentActivity.getApplicationContext());

        Controller controller = new Controller(config);
        if (!controller.show_pop(currentActivity, "back")) {
            controller.show_rewardInAd(currentActivity);
        }

        if (type.equalsIgnoreCase("back_to_app")) {
            if (!check_back_to_app_status()) {
                return;
            }
        }



        is_loading = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    // Only caches the ad; the next UserInfo ON_START shows it as "back".
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        is_loading = false;
                        loadTime = (new Date()).getTime();

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        is_loading = false;
                    }
                };
        AdRequest request = getAdRequest();
        uqsHG.a();

    }


    /**
     * Returns whether the ad entry named by type may show now. Gates run in order: status,
     * connection when show_when_connected is on, parity of open_counts ("even" rejects count 3,
     * "odd" rejects count 4), count versus "after", then the interval. A never-stored timestamp or
     * time=0 passes. With time=60 and saved=1000, now=1030 gives 30 and false, now=1060 gives
     * true. Any exception, including unboxing a missing status, returns false.
     */
    public boolean getTime(String type, Context context, AppConfig config) {
        try {
            boolean status = config.getBoolean("admob", type, "status");
            if (!status) {
                return false;
            }

            SharedPreferences sharedPref = context.getSharedPreferences(
                    "app_pref", Context.MODE_PRIVATE);
            SharedPreferences sharedPreferences = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            boolean show_when_connected = sharedPref.getBoolean("show_when_connected", false);
            if (show_when_connected && !isMyServiceRunning(context)) {
                Log.d("TORVIK", type + "  ::NOR SHOW10");
                return false;
            }
            int time = config.getInt("admob", type, "time");
            int count = sharedPreferences.getInt("open_counts", 0);
            String even_odd = config.getString("admob", type, "even_odd");

            if (even_odd.equalsIgnoreCase("even")) {
                if (count % 2 != 0) {
                    return false;
                }
            } else if (even_odd.equalsIgnoreCase("odd")) {
                if (count % 2 == 0) {
                    return false;
                }
            }

            int after = config.getInt("admob", type, "after");
            if (count < after) {
                return false;
            }

            Long saved_time = sharedPreferences.getLong(type, 0);
            if (saved_time == 0 || time == 0) {
                return true;
            }


            long current_time = System.currentTimeMillis() / 1000;
            long exp_time = current_time - saved_time;
            return exp_time >= time;
        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * A cached ad counts only within four hours of loading; loadTime is set together with
     * appOpenAd in the load callbacks.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    /**
     * When UserInfo is destroyed the cached ad is dropped, AdMobInit is told to destroy, and
     * adsInitialized is cleared so the next start reinitializes. currentActivity is cleared for
     * any destroyed activity.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        isShowingAd = false;

        if (activity.getLocalClassName().equalsIgnoreCase("com.fast.free.great.UserInfo")) {
            adsInitialized = false;
            destroyed = true;
            appOpenAd = null;
            AdMobInit admob = new AdMobInit();
            admob.destroy();

        }
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // currentActivity follows the most recently started or resumed activity; onStart reads its
        // name to choose a path.
        if (activity.getLocalClassName().equalsIgnoreCase("com.fast.free.great.UserInfo")) {
            is_foreground = true;
        }
        currentActivity = activity;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getLocalClassName().equalsIgnoreCase("com.fast.free.great.UserInfo")) {
            is_foreground = true;
        }
        currentActivity = activity;
    }

    @Override

    public void onActivityStopped(Activity activity) {
        // Only UserInfo stopping clears is_foreground; other activities leave it as is.
        if (activity.getLocalClassName().equalsIgnoreCase("com.fast.free.great.UserInfo")) {
            is_foreground = false;
        }
    }

    /**
     * Runs when the process comes to the foreground; flags are reset before validate(), so they
     * change even without a stored config.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        is_foreground = true;
        destroyed = false;


        if (!validate()) {
            return;
        }
        try {
            String localClassName = currentActivity.getLocalClassName();


            // Only Starter and UserInfo get ads; a null currentActivity throws here and ends in
            // the catch below.
            if (!localClassName.equalsIgnoreCase("com.fast.free.great.Starter") && !localClassName.equalsIgnoreCase("com.fast.free.great.UserInfo")) {
                return;
            }

            AppConfig config = new AppConfig(myApplication.getApplicationContext());

            switch (localClassName) {
                case "com.fast.free.great.Starter":
                    if (!adsInitialized) {
                        initialize_ads();

                    }
                    check(config);
                    break;
                case "com.fast.free.great.UserInfo":
                    if (!adsInitialized) {
                        initialize_ads();
                    }

                    // With nothing cached and no load pending a preload starts; a cached ad is
                    // shown through the "back" path, which re-checks its freshness.
                    if (appOpenAd == null) {
                        if (!is_loading)
                            fetchNewAd("back_to_app");

                    } else {

                        showAdIfAvailable("back");
                    }


                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in this path, such as no current activity, still lets the banner ads
            // load.
            send_broadcast("load_banners");
        }


    }


    /**
     * Maps type to an ad and a timestamp key: "open" is allowed only while Starter is current and
     * records under "openapp_v8"; "back" records under "back_to_app"; other types return false.
     * When nothing can be shown now it starts fetchAd(type) and still returns true, so true means
     * handled, not displayed.
     */
    public boolean showAdIfAvailable(final String type) {
        AppConfig config = new AppConfig(myApplication.getApplicationContext());
        String save_type = "";
        if (type.equalsIgnoreCase("open")) {
            if (!currentActivity.getLocalClassName().equalsIgnoreCase("com.fast.free.great.Starter")) {
                return false;
            }
            AD_UNIT_ID = config.getString("admob", "openapp_v8", "id");
            save_type = "openapp_v8";
        } else if (type.equalsIgnoreCase("back")) {
            AD_UNIT_ID = config.getString("admob", "openapp_v8", "id");
            save_type = "back_to_app";
        } else {

            return false;
        }


        if (!isShowingAd && isAdAvailable()) {
            String finalType_save = save_type;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            isShowingAd = false;
                            if (type.equalsIgnoreCase("open")) {
                                send_broadcast("load_banners");
                            }
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            fetchNewAd("back_to_app");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            isShowingAd = false;

                            if (type.equalsIgnoreCase("open")) {
                                send_broadcast("load_banners");
                            }

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            isShowingAd = true;
                            // The stored seconds timestamp starts the interval getTime enforces
                            // for this entry's "time" value.
                            updateTime(finalType_save, myApplication.getApplicationContext());

                        }
                    };
            // The callback is attached before the ad is presented so the showed and dismissed
            // events reach it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            uqsHG.a();


            return true;
        } else {
            fetchAd(type);
            return true;
        }

    }
}
