/*
 * Drives full-screen app-open ads from process and activity lifecycle events. Activity callbacks
 * keep currentActivity pointing at the latest started or resumed activity. The process ON_START
 * event then decides what to do. For the Starter activity, check gates an immediate "open" ad. For
 * UserInfo, a preloaded ad is shown on return, or one is preloaded for next time. Gating reads the
 * admob section of AppConfig and two preference files: "app_pref" for flags and "timers" for
 * open_counts and last-shown times in seconds. Whenever the open path ends without an ad, a
 * delayed local "load_banners" broadcast tells listeners to fall back to banners. isShowingAd,
 * is_foreground and destroyed are static so other classes can read them.
 */
package com.ralledor.free.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ralledor.free.ads.AdMobInit;
import com.ralledor.free.ui.vpn.MyApplication;
import com.obvibex.app.service.V2RayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Empty until showAdIfAvailable fills it from admob.openapp_v8.id; both loaders use whatever
     * value is current at their call.
     */
    private String AD_UNIT_ID = "";
    private AppOpenAd appOpenAd = null;
    /**
     * Set only by fetchNewAd and cleared by either load callback; onStart checks it so a second
     * preload is not started while one is pending.
     */
    private boolean is_loading = false;
    /**
     * Wall-clock milliseconds of the last successful load, compared against the four-hour
     * freshness window in isAdAvailable.
     */
    private long loadTime = 0;
    public static boolean isShowingAd = false;
    final MyApplication myApplication;
    private Activity currentActivity;
    public static boolean is_foreground = true;
    /**
     * Cleared when UserInfo is destroyed, so the next onStart runs initialize_ads again.
     */
    private boolean adsInitialized;
    public static boolean destroyed = false;

    //..............................constructor with context of myApplication................................
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        initialize_ads();
        // Activity callbacks keep currentActivity current, and the process lifecycle observer
        // delivers onStart each time the app comes to the foreground.
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * adsInitialized becomes true only if initialize and setRequestConfiguration both return
     * without throwing.
     */
    private void initialize_ads() {
        try {
            RequestConfiguration configuration = new RequestConfiguration.Builder().build();
            MobileAds.initialize(this.myApplication.getApplicationContext(), initializationStatus -> {
            });
            MobileAds.setRequestConfiguration(configuration);
            adsInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the process-level start, that is, when the app moves to the foreground, not on every
     * activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        is_foreground = true;
        destroyed = false;

        // Without a parsable stored config no ad settings can be read, so banners are requested
        // instead.
        if(!validate()){
            send_broadcast("load_banners");
            return;
        }

        try {
            // currentActivity is set by onActivityStarted; if it is null, the call throws and the
            // catch below falls back to banners.
            String activity_name = currentActivity.getLocalClassName();

            if (!activity_name.equalsIgnoreCase("com.ralledor.free.ui.vpn.Starter")
                    && !activity_name.equalsIgnoreCase("com.ralledor.free.ui.vpn.UserInfo")) {
                return;
            }

            AppConfig config = new AppConfig(this.myApplication.getApplicationContext());


            // Starter goes through the full open-ad gate. UserInfo shows a ready ad as "back"; if
            // none is held, it only starts a preload that is not shown now.
            switch (activity_name) {
                case "com.ralledor.free.ui.vpn.Starter":
                    if (!adsInitialized) {
                        initialize_ads();
                    }
                    check(config);
                    break;
                case "com.ralledor.free.ui.vpn.UserInfo":
                    if (!adsInitialized) {
                        initialize_ads();
                    }

                    if (appOpenAd == null) {
                        if (!is_loading) {
                            fetchNewAd("back_to_app");
                        }
                        return;
                    }
                    showAdIfAvailable("back");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            send_broadcast("load_banners");
        }
    }



    /**
     * Hex-encodes the MD5 digest, two lowercase characters per byte, high nibble first. For a byte
     * 0xA3 (signed -93), -93 >> 4 is -6, and & 0xf gives 10, which is 'a'. The low nibble gives 3,
     * so the bytes become "a3". Returns "" if MD5 is unavailable. The input bytes come from the
     * platform default charset.
     */
    public static final String md5(final String s) {

        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(s.getBytes());

            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte digestByte : md) {
                str[k++] = hexDigits[digestByte >> 4 & 0xf];
                str[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(str);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * True only when admob.back_to_app.status is true, open_counts has reached "after", getTime
     * passes, and either ads are not limited to connected sessions or a VPN is running. A missing
     * status returns false before any unboxing.
     */
    public boolean check_back_to_app_status(){
        AppConfig config = new AppConfig(this.myApplication.getApplicationContext());
        Boolean status = config.getBoolean("admob", "back_to_app", "status");

        if(status == null){
            return false;
        }

        if(status){
            SharedPreferences sp_timer = this.myApplication.getSharedPreferences("timers", Context.MODE_PRIVATE);
            int after = config.getInt("admob", "back_to_app", "after");
            int open_counts = sp_timer.getInt("open_counts", 0);

            // With after = 3 and open_counts = 2, no back-to-app ad is loaded yet.
            if(open_counts < after){
                return false;
            }

            if(!getTime("back_to_app", this.myApplication.getApplicationContext(), config)){
                return false;
            }

            SharedPreferences sp = this.myApplication.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            Boolean show_ads_when_connected = sp.getBoolean("show_when_connected", false);

            return !show_ads_when_connected || isMyServiceRunning(this.myApplication.getApplicationContext());
        }

        return false;
    }


    /**
     * Gate for the launch ad. Too few opens leads to banners. Only the "admob" provider is
     * handled; any other non-null value ends the method without a broadcast. A null "openapp"
     * setting throws when switched on, and the catch sends banners.
     */
    private void check(AppConfig config){
        try {
            SharedPreferences sp_timer = this.myApplication.getSharedPreferences("timers", Context.MODE_PRIVATE);

            String openapp = config.getSetting("openapp");

            int after = config.getInt("admob", "openapp_v8", "after");

            int open_counts = sp_timer.getInt("open_counts", 0);

            if(open_counts < after){
                send_broadcast("load_banners");
                return;
            }


            switch (openapp){
                case "admob":
                    Boolean status = config.getBoolean("admob", "openapp_v8", "status");
                    int show_timeout = config.getInt("admob", "openapp_v8", "timeout");

                    // getTime runs first; if it passes and status is null, unboxing throws and the
                    // catch broadcasts banners.
                    if (!getTime("openapp_v8", this.myApplication.getApplicationContext(), config) || !status) {
                        send_broadcast("load_banners");
                        return;
                    }

                    showAdIfAvailable("open");
                    // Fallback timer with a delay of admob.openapp_v8.timeout: if no ad is on
                    // screen by then, banners load. If an ad did show, its dismiss or failure
                    // callback sends the broadcast instead.
                    Utils.setTimeout(() -> {
                        if(isShowingAd){
                            return;
                        }
                        send_broadcast("load_banners");
                    }, show_timeout);

                    break;
            }

        }catch (Exception e){
            send_broadcast("load_banners");
        }
    }

    /**
     * Loads an ad and shows it as soon as it arrives, so a slow load can still show it later under
     * the same type. It returns early if a fresh ad is already held. A failed "open" load falls
     * back to banners.
     */
    public void fetchAd(String type) {

        if (isAdAvailable()) {
            return;
        }


        if(type.equalsIgnoreCase("back_to_app")){
            Boolean status = check_back_to_app_status();
            if(!status){
                return;
            }
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.is_loading = false;
                        AppOpenManager.this.loadTime = (new Date()).getTime();

                        showAdIfAvailable(type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppOpenManager.this.is_loading = false;

                        if(type.equalsIgnoreCase("open")){
                            send_broadcast("load_banners");
                        }

                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(this.myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Preload only: the loaded ad is kept for a later showAdIfAvailable call and nothing is shown
     * or broadcast.
     */
    public void fetchNewAd(String type) {

        if (isAdAvailable()) {
            return;
        }

        if(type.equalsIgnoreCase("back_to_app")){
            Boolean status = check_back_to_app_status();
            if(!status){
                return;
            }
        }

        is_loading = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.is_loading = false;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppOpenManager.this.is_loading = false;

                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(this.myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    /**
     * Returns true whenever currentActivity exists and the type is "back" or "open" on Starter,
     * even if it only started a load. timer_type chooses the "timers" key whose cooldown this show
     * will reset. Both types use the openapp_v8 ad unit.
     */
    public boolean showAdIfAvailable(String type) {
        if (currentActivity == null) return false;

        AppConfig config = new AppConfig(this.myApplication.getApplicationContext());
        String timer_type = "openapp_v8";

        if (type.equalsIgnoreCase("open")) {
            if (!currentActivity.getLocalClassName().equalsIgnoreCase("com.ralledor.free.ui.vpn.Starter"))
                return false;
            AD_UNIT_ID = config.getString("admob", "openapp_v8" , "id");
        } else if (type.equalsIgnoreCase("back")) {
            timer_type = "back_to_app";
            AD_UNIT_ID = config.getString("admob", "openapp_v8" , "id");
        } else {
            return false;
        }

        if (!isShowingAd && isAdAvailable()) {
            String finalTimer_type = timer_type;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AppOpenManager.isShowingAd = false;
                            if(type.equalsIgnoreCase("open")){
                                send_broadcast("load_banners");
                            }
                            AppOpenManager.this.appOpenAd = null;

                            fetchNewAd("back_to_app");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.this.appOpenAd = null;

                            if(type.equalsIgnoreCase("open")){
                                send_broadcast("load_banners");
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AppOpenManager.isShowingAd = true;
                            updateTime(finalTimer_type, AppOpenManager.this.myApplication.getApplicationContext());
                        }
                    };
            this.appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            this.appOpenAd.show(this.currentActivity);

        } else {
            // Also reached while another ad is showing; fetchAd then returns at once if a fresh ad
            // is held, otherwise it loads one that shows on arrival.
            fetchAd(type);
        }

        return true;
    }

    private AdRequest getAdRequest() {
        return (new AdRequest.Builder()).build();
    }


    /**
     * For numHours = 4 the limit is 4 × 3,600,000 = 14,400,000 ms.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000L;
        return dateDifference < numMilliSecondsPerHour * numHours;
    }


    public boolean isAdAvailable() {
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    /**
     * is_foreground follows UserInfo only, while currentActivity follows every activity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getLocalClassName().equalsIgnoreCase("com.ralledor.free.ui.vpn.UserInfo"))
            is_foreground = true;
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getLocalClassName().equalsIgnoreCase("com.ralledor.free.ui.vpn.UserInfo"))
            is_foreground = true;
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.getLocalClassName().equalsIgnoreCase("com.ralledor.free.ui.vpn.UserInfo"))
            is_foreground = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Any activity's destruction clears isShowingAd. Destroying UserInfo also drops the held ad
     * and forces re-initialization on the next start.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        isShowingAd = false;
        if (activity.getLocalClassName().equalsIgnoreCase("com.ralledor.free.ui.vpn.UserInfo")) {
            adsInitialized = false;
            destroyed = true;
            appOpenAd = null;

            new AdMobInit().destroy();
        }
        // Only clears the reference if it is the activity being destroyed, so a newer started
        // activity is kept.
        if (activity == currentActivity) currentActivity = null;
    }

    /**
     * Listeners receive action "NewAddressFetched" with the request in "type" and "from" set to
     * "openapp". Handler() binds to the calling thread's looper and sends after 600 ms.
     */
    private void send_broadcast(String type) {
        Intent intent = new Intent("NewAddressFetched");

        intent.putExtra("type", type);
        intent.putExtra("from", "openapp");
        new Handler().postDelayed(() ->
        LocalBroadcastManager.getInstance(myApplication.getApplicationContext()).sendBroadcast(intent),600);

    }

    /**
     * Checks run in order: status, connected-only rule, parity of open_counts, minimum opens, then
     * the cooldown in seconds. Any exception, including unboxing a missing status, returns false.
     */
    public boolean getTime(String type, Context context, AppConfig config) {
        try {
            boolean status = config.getBoolean("admob", type, "status");
            if (!status) return false;

            SharedPreferences sp = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            SharedPreferences sp_timer = context.getSharedPreferences("timers", Context.MODE_PRIVATE);

            Boolean show_ads_when_connected = sp.getBoolean("show_when_connected", false);

            if (show_ads_when_connected && !isMyServiceRunning(context)) {
                return false;
            }
            int time = config.getInt("admob", type, "time");

            int open_counts = sp_timer.getInt("open_counts", 0);
            String even_odd = config.getString("admob", type, "even_odd");
            // With even_odd "even" and open_counts 5 the ad is skipped; any value other than
            // "even" or "odd", including "", skips the parity rule.
            if(even_odd.equalsIgnoreCase("even")){
                if(open_counts % 2 !=0)
                    return false;
            }else if(even_odd.equalsIgnoreCase("odd")){
                if(open_counts % 2 ==0)
                    return false;
            }

            int after = config.getInt("admob", type, "after");

            if (open_counts < after) {
                return false;
            }

            Long lastShown = sp_timer.getLong(type, 0);

            // No recorded show or a zero interval means no cooldown. Otherwise, with time 3600,
            // lastShown 1000 and now 4000, 3000 < 3600 blocks the ad.
            if (lastShown == 0 || time == 0) return true;
            long currentTime = System.currentTimeMillis() / 1000;
            return currentTime - lastShown >= time;

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Counts a VPN as running if OpenVPN reports "connected" or a V2RayVpnService instance appears
     * among running services.
     */
    private boolean isMyServiceRunning(Context ctx) {

        if (OpenVPNService.getStatus().equalsIgnoreCase("connected"))
            return true;

        if (isv2rayRunning(V2RayVpnService.class, ctx))
            return true;

        return false;
    }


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
     * True only when the stored config string exists and parses as a JSON object; its contents are
     * not checked.
     */
    private boolean validate(){
        SharedPreferences sp = this.myApplication.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        String string_config = sp.getString("app_file_json", null);
        if(string_config == null)
            return false;
        try {
            new JSONObject(string_config);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Stores seconds, not milliseconds, matching the subtraction in getTime.
     */
    private void updateTime(String timer_type, Context context) {
        try {

            long currentTime = System.currentTimeMillis() / 1000;
            SharedPreferences sp_timer = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_timer.edit();

            editor.putLong(timer_type, currentTime);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
