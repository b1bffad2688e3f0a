/*
 * Decides whether to load or show ads and a promotional popup at points in the VPN flow such as
 * connect, disconnect, exit and the home banner. It reads settings from AppConfig and counters
 * from the "timers" preferences: "open_counts" and last-shown times in epoch seconds. getTime and
 * show_pop share the same gating rules: a status flag, an even/odd open-count rule, a minimum open
 * count ("after") and a cooldown ("time"). The load_ methods call AdMobInit load methods and the
 * show_ methods call its show methods; a new AdMobInit is created on every call.
 */
package com.fast.free.ads;

import Pi.uqsHG;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.webview.Webview;
import com.fast.free.util.AppConfig;
import com.fast.free.util.LinkManager;
import com.fast.free.util.RequestManager;
import com.obvibex.app.R;

public class Controller {
    /**
     * Every method reads this config. getTime takes its own AppConfig argument, which calls inside
     * this class fill with this field.
     */
    AppConfig appConfig;

    public Controller(AppConfig appConfig){
        this.appConfig = appConfig;
    }

    /**
     * Reads the selected server from "app_pref" under "current_server". Any failure is printed and
     * yields 0, the same as an unset value.
     */
    private int get_server_index(Context context){
        int server_index = 0;
        try {
            SharedPreferences pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            server_index = pref.getInt("current_server", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return server_index;
    }

    public boolean back_to_app(Activity activity){
        String setting = appConfig.getSetting("back_to_app");
        if(setting == null) return false;

        return false;
    }

    /**
     * Starts as true and returns false as soon as any rule fails: the disabled status flag, the
     * parity rule, the "after" count, or the cooldown. Any exception while reading config or
     * preferences, such as a null even_odd, also gives false.
     */
    public boolean getTime(String type, Context context, AppConfig appConfig){
        boolean status = true;

        try{
            boolean adStatus = appConfig.getBoolean("admob", type, "status");
            if(!adStatus){return false;}

            SharedPreferences pref = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            // The parity and "after" rules compare against this count. For example, with even_odd
            // "even", a count of 3 fails because 3 % 2 is 1; with after 5, a count of 3 also
            // fails.
            int open_count = pref.getInt("open_counts",0);

            String even_odd = appConfig.getString("admob",type,"even_odd");
            if (even_odd.equalsIgnoreCase("even")){
                if(open_count % 2 != 0){ return false; };
            }else if(even_odd.equalsIgnoreCase("odd")){
                if(open_count % 2 == 0){ return false; };
            }

            int after = appConfig.getInt("admob",type,"after");

            if(open_count < after){
                return false;
            }

            int showTimes = appConfig.getInt("admob",type,"time");
            // Last-shown time in seconds, stored under the type name; this method only reads it. A
            // stored 0 or a configured time of 0 disables the cooldown. Example: stored 1000, now
            // 1030 and time 60 give 30 seconds passed, under 60, so false.
            Long time = pref.getLong(type, 0);

            if(time != 0 && showTimes != 0){

                long now = System.currentTimeMillis() / 1000L;
                long timePassed = now - time;
                if(timePassed < showTimes){
                    status = false;
                }
            }

        }catch (Exception e){
            status = false;
        }


        return status;
    }

    /**
     * Loads the connected native ad only when getTime allows it and its status flag is set. In
     * every other case the connected banner is loaded instead.
     */
    public void load_after_connect_time_ads(Activity activity){
        Boolean nativeStatus = appConfig.getBoolean("admob", "connected_native", "status");

        AdMobInit adInit = new AdMobInit(activity.getApplicationContext());
        boolean connected_ads_status = getTime("connected_native", activity.getApplicationContext(), appConfig);

        if(connected_ads_status && nativeStatus){
            adInit.loadConnectedNative(activity.getApplicationContext());
        }else{
            adInit.loadConnectedBanner(activity.getApplicationContext());
        }
    }

    /**
     * Returns false only when no "connect_time" setting exists. Any other value returns true,
     * though only "admob" actually loads an ad.
     */
    public boolean load_connect_time_ads(Activity activity){
        String type = appConfig.getSetting("connect_time");
        if(type == null) return false;
        if (type.equals("admob")){
            AdMobInit adMobInit = new AdMobInit(activity.getApplicationContext());
            adMobInit.loadConnectTimeAd(activity.getApplicationContext());
        }
        return true;
    }

    /**
     * Always loads the disconnect interstitial. The native ad is loaded only when the
     * "disconnect_native" status is true.
     */
    public void load_disconnect_time_ads(View view, Activity activity){
        AdMobInit adMobInit = new AdMobInit(activity.getApplicationContext());
        adMobInit.loadDisconnectInterAd(activity.getApplicationContext());
        boolean status = appConfig.getBoolean("admob", "disconnect_native", "status");
        if(status){
           adMobInit.loadDisconnectNative(view, activity.getApplicationContext());
        }else{
            // Without a native ad, the spinner is hidden and the confirm button enabled, so the
            // disconnect dialog can be used at once.
            ProgressBar loading = view.findViewById(R.id.progressBar3);
            loading.setVisibility(View.GONE);
            Button button = view.findViewById(R.id.disconnect_confirm);
            button.setEnabled(true);
        }
    }

    /**
     * Checks only that the setting is present, not its value.
     */
    public boolean load_exit_time_ads(Activity activity){
        String status = appConfig.getSetting("exit_connect_time");
        if(status == null) return false;
        AdMobInit init = new AdMobInit(activity.getApplicationContext());
        init.loadExitConnectTime(activity.getApplicationContext());

        return true;
    }

    /**
     * Fills the banner area according to the "banner" setting. A missing setting or an unknown
     * value leaves the view unchanged.
     */
    public void show_banners(Activity activity, View view){
        String type = appConfig.getSetting("banner");
        if(type == null) return;

        switch (type) {
            case "admob":
                AdMobInit adInit = new AdMobInit(activity.getApplicationContext());
                uqsHG.a();
                adInit.showNative(activity, view);

                break;
            case "custom_banner":
                String src = appConfig.getString("custom_banner", "home", "source");

                // An empty source skips the custom banner entirely, so the image view keeps its
                // layout visibility.
                if(src.length() > 0){
                    ImageView bannerImage = view.findViewById(R.id.customBanner);
                    bannerImage.setVisibility(View.VISIBLE);

                    String link = appConfig.getString("custom_banner", "home", "link");
                    // Takes the width from the system display metrics, so the image is sized to
                    // the full screen width in pixels.
                    int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                    Glide.with(activity.getApplicationContext()).load(src).override(screenWidth).into(bannerImage);

                    // Attaches a click handler only when a link is configured.
                    if(link.length() > 0){
                        LinkManager linkManager = new LinkManager();
                        bannerImage.setOnClickListener(v -> {
                            linkManager.open_link(link, activity);
                        });
                    }
                }
                break;
        }
    }

    public void show_connect_time_ads(Activity activity){
        String type = appConfig.getSetting("connect_time");
        if(type == null) return;
        if (type.equals("admob")){
            AdMobInit adMobInit = new AdMobInit(activity.getApplicationContext());
            adMobInit.showConnectAd(activity);
        }
    }

    public void show_disconnect_ads(Activity activity){
        String type = appConfig.getSetting("disconnect");

        if (type == null) {
            // With no "disconnect" setting, no ad is shown and a local "connectionState" broadcast
            // is sent instead. Values other than "admob" do nothing.
            Intent intent = new Intent("connectionState");
            intent.putExtra("type", -150);
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            return;
        }

        switch (type) {
            case "admob":
                AdMobInit adInit = new AdMobInit(activity.getApplicationContext());
                adInit.showDisconnectInterAd(activity);
                break;
        }
    }

    public void show_exit_time_ads(Activity activity){
        String type = appConfig.getSetting("exit_connect_time");
        if (type == null) return;

        AdMobInit init = new AdMobInit(activity.getApplicationContext());
        init.showExitConnectAd(activity);
    }

    public void show_open_app_ads(Activity activity){
        String type = appConfig.getSetting("openapp");

        if(type == null) return;

        switch (type) {
            case "admob":
                break;
        }
    }

    /**
     * Opens the configured popup URL for the given action, either in the in-app Webview or through
     * an external app. It returns true when it opened or already showed something, and false when
     * any gate blocks it.
     */
    public boolean show_pop(Activity activity, String action){
        boolean status = false;

        // While the in-app web view is showing, returns true at once, so nothing new opens.
        if(Webview.showing) return true;

        int server_index = get_server_index(activity.getApplicationContext());

        String on = "no";
        // "no" is the default passed in. The result is compared below with the popup's "on"
        // setting.
        on = appConfig.getConfig(server_index, on);

        String popup_status = appConfig.getSubType("popup", "status");
        String show_pop_on = appConfig.getSubType("popup", "on");
        String pop_url = appConfig.getSubType("popup", action+"_url");
        String action_type = appConfig.getSubType("popup", action);
        boolean is_web = action_type.equalsIgnoreCase("webview");
        String show_time = appConfig.getSubType("popup", "time");
        String show_after = appConfig.getSubType("popup", "after"); 

        // A globally disabled popup, or an action mapped to "false", returns false before any
        // counters are read.
        if(popup_status.equalsIgnoreCase("false")){
            return status;
        }
        
        if(action_type.equalsIgnoreCase("false")){
            return status;
        }

        // Proceeds only when "on" is "all" or equals the value for the current server.
        if(show_pop_on.equalsIgnoreCase("all") || show_pop_on.equalsIgnoreCase(on)){

            SharedPreferences timers = activity.getSharedPreferences("timers", Context.MODE_PRIVATE);

            int open_count = timers.getInt("open_counts", 0);
            String even_odd = appConfig.getSubType("popup","even_odd");
            if (even_odd.equalsIgnoreCase("even")){
                if(open_count % 2 != 0) return status;
            }else if(even_odd.equalsIgnoreCase("odd")){
                if(open_count % 2 == 0) return status;
            }

            // "after" and "time" are strings parsed here. A non-numeric value throws
            // NumberFormatException, which this method does not catch.
            if(open_count < Integer.parseInt(show_after)) return status;

            Long time = timers.getLong("popup", 0);

            // Cooldown example: stored 5000, now 5200 and time "300" give 200 seconds passed,
            // under 300, so false is returned.
            if (time != 0 && Integer.parseInt(show_time) != 0){
                long now = System.currentTimeMillis() / 1000L;
                long timePassed = now - time;
                if(timePassed < Integer.parseInt(show_time)){
                    return status;
                }
            }

            if(is_web){
                try{
                    Bundle bundle = new Bundle();
                    bundle.putString("url", pop_url);

                    Fragment webview = new Webview();
                    webview.setArguments(bundle);

                    // Navigation needs the activity to be a UserInfo. Otherwise the cast throws
                    // and the error is printed, and the method still reports the URL and returns
                    // true.
                    UserInfo userInfo = (UserInfo) activity;
                    userInfo.goTo(webview, false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pop_url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // http and googlechrome URLs are sent to Chrome, and market URLs to the Play
                // Store. Other schemes let the system pick.
                if(pop_url.startsWith("http") || pop_url.startsWith("googlechrome")){
                    intent.setPackage("com.android.chrome");
                }else if (pop_url.startsWith("market")){
                    intent.setPackage("com.android.vending");
                }

                try {
                    if(action.equalsIgnoreCase("connect")){
                        // On connect, the launch waits one second on the calling thread's looper.
                        // The delayed block needs its own catch because the outer try has finished
                        // by then.
                        new Handler().postDelayed(() -> {
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setPackage(null);
                                activity.startActivity(intent);
                            }
                        }, 1000);
                    }else{
                        activity.startActivity(intent);
                    }

                } catch (ActivityNotFoundException ex) {
                    // If the chosen app is missing, the package is cleared and the launch is
                    // retried with any handler.
                    intent.setPackage(null);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs for both branches, even when the launch failed and was only printed.
            new RequestManager().urlOpened(activity, appConfig, pop_url);

            status = true;

            try {
                long time_now = System.currentTimeMillis() / 1000L;
                SharedPreferences.Editor editor = timers.edit();
                // Stores the show time in seconds under "popup", the key the cooldown check above
                // reads.
                editor.putLong("popup", time_now);
                editor.apply();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Checks twice: first the status flag, then getTime, which applies the count and cooldown
     * rules for "rewardInAd".
     */
    public boolean show_rewardInAd(Activity activity){
        boolean status = appConfig.getBoolean("admob", "rewardInAd", "status");
        if (!status) return false;

        status = getTime("rewardInAd", activity.getApplicationContext(), appConfig);

        if (!status) return false;

        AdMobInit ad = new AdMobInit(activity.getApplicationContext());
        ad.loadInRewardAd(activity);

        return true;
    }

    /**
     * Loads with no config or timer check and always returns true.
     */
    public boolean show_rewardInterAd(Activity activity){
        AdMobInit ad = new AdMobInit(activity.getApplicationContext());
        ad.loadInterRewardAd(activity);
        return true;
    }
}
