/*
 * Decides which ad or promotion to load or show at each point in a VPN session (connect,
 * connected, disconnect, exit, home screen), driven by settings read from AppConfig. Ad work is
 * delegated to a new AdMobInit for each call. Frequency rules live in getTime, which checks a
 * per-section enabled flag, an even/odd app-open parity, a minimum open count and a cooldown in
 * seconds. The cooldown is measured against timestamps in the "timers" SharedPreferences, written
 * by updateTime and by show_pop under the "popup" key. Server index and disconnect argument come
 * from the "app_pref" preferences.
 */
package com.ralledor.free.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.obvibex.app.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.ui.vpn.webview.Webview;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.RequestManager;

public class Controller {

    /**
     * Source of every setting, flag, URL and localized string used here; it must be non-null
     * before any method runs.
     */
    AppConfig appConfig;
    public Controller(AppConfig appConfig){
        this.appConfig = appConfig;
    }
    public boolean back_to_app(Activity activity) {
        String back_to_app = appConfig.getSetting("back_to_app");
        if (back_to_app == null){
            return false;
        }
        return false;
    }
    /**
     * Returns true whenever "connect_time" is set, even if its value matches no case and nothing
     * is loaded.
     */
    public boolean load_connect_time_ads(Activity activity) {
        String connect_time = appConfig.getSetting("connect_time");
        if (connect_time == null){
            return false;
        }
        switch (connect_time){
            case "admob":
                // at vpn connection time
                new AdMobInit(activity.getApplicationContext()).loadConnectTimeAd(activity.getApplicationContext());
                break;
        }
        return true;
    }
    public void show_connect_time_ads(Activity activity) {
        String connect_time = appConfig.getSetting("connect_time");
        if (connect_time == null){
            return;
        }
        switch (connect_time){
            case "admob":
                // when vpn connection completes
                new AdMobInit(activity.getApplicationContext()).showConnectAd(activity);
                break;
        }
    }
    /**
     * Only the presence of "exit_connect_time" matters; its value is never compared, so any
     * non-null value loads the AdMob exit ad.
     */
    public boolean load_exit_time_ads(Activity activity){
        String exit_time = appConfig.getSetting("exit_connect_time");
        if (exit_time == null){
            return false;
        }
        new AdMobInit(activity.getApplicationContext()).loadExitConnectTime(activity.getApplicationContext());
        return true;
    }
    public void show_exit_time_ads(Activity activity) {
        String exit_time = appConfig.getSetting("exit_connect_time");
        if (exit_time == null){
            return;
        }
        new AdMobInit(activity.getApplicationContext()).showExitConnectAd(activity);
    }
    /**
     * Loads the reward ad only when the "rewardInAd" section is enabled and getTime also passes
     * its count, parity and cooldown rules; the second status check inside getTime repeats the
     * first.
     */
    public boolean show_rewardInAd(Activity activity) {
        Boolean status = appConfig.getBoolean("admob","rewardInAd","status");

        if (status == false){
            return false;
        }else {
            Boolean result = getTime("rewardInAd",activity.getApplicationContext(),appConfig);
            if (result == false){
                return false;
            }
        }
        new AdMobInit(activity.getApplicationContext()).loadInRewardAd(activity);
        return true;
    }
    /**
     * No setting or cooldown is consulted here; the reward interstitial is always requested and
     * true is always returned.
     */
    public boolean show_rewardInterAd(Activity activity) {
        new AdMobInit(activity.getApplicationContext()).loadInterRewardAd(activity);
        return true;
    }
    public void show_open_app_ads(Activity activity) {
        String open_app_time = appConfig.getSetting("openapp");
        if (open_app_time == null){
            return;
        }
        switch (open_app_time){
            case "admob":
                break;
        }
    }
    public void load_disconnect_time_ads(View view, Activity activity) {
        new AdMobInit(activity.getApplicationContext()).loadDisconnectNative(view,activity.getApplicationContext());
    }
    /**
     * The ad index comes from "disconnect_arg" in "app_pref", defaulting to 0; show_disconnect_ads
     * reads the same key so both use the same index.
     */
    public void load_disconnect_inter(Activity activity){
        AdMobInit admobInit = new AdMobInit(activity.getApplicationContext());
        SharedPreferences settings = activity.getSharedPreferences("app_pref",Context.MODE_PRIVATE);
        int index = settings.getInt("disconnect_arg",0);
        admobInit.loadDisconnectInterAd(activity.getApplicationContext(),index);
    }
    public void show_disconnect_ads(Activity activity) {
        String disconnect = appConfig.getSetting("disconnect");
        SharedPreferences settings = activity.getSharedPreferences("app_pref",Context.MODE_PRIVATE);
        int index = settings.getInt("disconnect_arg",0);
        // With no "disconnect" setting, no ad is shown and a local "connectionState" broadcast
        // carrying type -150 is sent instead, so listeners still get a signal.
        if (disconnect == null){
            Intent intent = new Intent("connectionState");
            intent.putExtra("type", -150);
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            return;
        }
        switch (disconnect){
            case "admob":
                new AdMobInit(activity.getApplicationContext()).showDisconnectInterAd(activity,index);
                break;
        }
    }
    /**
     * Falls back to the connected banner whenever the "connected_native" section is disabled or
     * its getTime rules fail; the native ad is loaded only when both pass.
     */
    public void load_after_connect_time_ads(Activity activity) {
        Boolean status = appConfig.getBoolean("admob","connected_native","status");
        AdMobInit admobInit = new AdMobInit(activity.getApplicationContext());
        if (status == false){
            admobInit.loadConnectedBanner(activity.getApplicationContext());
            return;
        }else {
            Boolean result = getTime("connected_native",activity.getApplicationContext(),appConfig);
            if (result == false){
                admobInit.loadConnectedBanner(activity.getApplicationContext());
                return;
            }

        }
        admobInit.loadConnectedNative(activity.getApplicationContext());


    }

    /**
     * When getTime allows "home_banner", a self-hosted banner is filled from config (image,
     * localized texts 10–12) and shown; otherwise AdMob banner and native ads are shown in the
     * same view.
     */
    public void show_banners(Activity activity, View view){
        Boolean result = getTime("home_banner",activity.getApplicationContext(),appConfig);
        if (result ){
            LinearLayout linearLayout = view.findViewById(R.id.connected_banner);
            linearLayout.setVisibility(View.VISIBLE);
            ImageView icon = view.findViewById(R.id.icon);

            String web_icon = appConfig.getString("admob","home_banner","image");
            Glide.with(activity.getApplicationContext()).load(web_icon).into(icon);
            icon.setClipToOutline(true);

            TextView text1 = view.findViewById(R.id.text1);
            text1.setText(appConfig.getlangString("text-10"));
            TextView text2 = view.findViewById(R.id.text2);
            text2.setText(appConfig.getlangString("text-11"));

            Button button = view.findViewById(R.id.button);
            button.setText(appConfig.getlangString("text-12"));
            // Icon, button and container all open the same configured URL, and the URL is read at
            // click time, so config changes after layout take effect.
            button.setOnClickListener(view1 -> {
                String url = appConfig.getString("admob","home_banner","url");
                open_link(url,activity);
            });
            icon.setOnClickListener(view1 -> {
                    String url = appConfig.getString("admob","home_banner","url");
                    open_link(url,activity);
            });
            linearLayout.setOnClickListener(view1 -> {
                String url = appConfig.getString("admob","home_banner","url");
                open_link(url,activity);
            });
        }else {
            AdMobInit admobInit = new AdMobInit(activity.getApplicationContext());
            admobInit.showBanner(view);
            admobInit.showNative(activity,view);
        }
    }

    /**
     * Stamps the "home_banner" time before launching, which restarts that section's cooldown in
     * getTime even if the launch then fails.
     */
    private void open_link(String link,Activity activity){
        try {
            updateTime("home_banner",activity.getApplicationContext());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // http and googlechrome links are pinned to Chrome and market links to the Play Store;
            // anything else is left to the system chooser.
            if(link.startsWith("http") || link.startsWith("googlechrome") ) {
                // Create intent to open the link with Google Chrome.
                intent.setPackage("com.android.chrome");
            } else if(link.startsWith("market")) {
                intent.setPackage("com.android.vending");
            }

            try {
                // If the pinned app is missing, the package is cleared and the intent retried so
                // any handler can open it; a failure on that retry is not caught here but by the
                // outer catch.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // If Chrome isn't available, try to open the link with any
                // other available app.
                intent.setPackage(null);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true without any checks while a Webview popup is already showing, so callers treat
     * that as handled.
     */
    public boolean show_pop(Activity activity,String when) {
        if (Webview.showing){
            return true;
        }
        int current_server = get_server_index(activity.getApplicationContext());
        // The current server's "no" value is compared with the popup's "on" setting; only "all" or
        // an exact case-insensitive match lets the popup through.
        String server = appConfig.getConfig(current_server,"no");
        String status = appConfig.getSubType("popup","status");
        String show_on = appConfig.getSubType("popup","on");
        String url = appConfig.getSubType("popup",when+"_url");
        String type = appConfig.getSubType("popup",when);
        String time = appConfig.getSubType("popup","time");
        String after = appConfig.getSubType("popup","after");
        // Checks run in this order: global status, the per-event type (e.g. "connect"), server
        // match, open-count parity, minimum opens, then cooldown; the first failure returns false.
        if (status.equalsIgnoreCase("false")){
            return false;
        }
        if (type.equalsIgnoreCase("false")){
            return false;
        }
        if (!show_on.equalsIgnoreCase("all") && !show_on.equalsIgnoreCase(server)){
            return false;
        }
        SharedPreferences settings = activity.getSharedPreferences("timers",Context.MODE_PRIVATE);
        int open_count = settings.getInt("open_counts",0);
        String isEvenOrOdd = appConfig.getSubType("popup","even_odd");
        if(isEvenOrOdd.equalsIgnoreCase("even")){
            if(open_count % 2 != 0){
                return false;
            }
        }else if(isEvenOrOdd.equalsIgnoreCase("odd")){
            if(open_count % 2 == 0){
                return false;
            }
        }
        // "after" and "time" are parsed with Integer.parseInt outside any try, so a non-numeric
        // value throws NumberFormatException out of this method.
        if (open_count < Integer.parseInt(after)){
            return false;
        }
        Long lastInterOpen = settings.getLong("popup",0);
        // A cooldown applies only if a popup was recorded before and "time" is nonzero, e.g. last
        // shown at 1000 s, now 1030 s, time 60 gives 30 < 60, so false.
        if (lastInterOpen != 0 && Integer.parseInt(time) != 0) {
            long current_time = System.currentTimeMillis() / 1000;
            if ((current_time - lastInterOpen) < Integer.parseInt(time)){
                return false;
            }
        }

        // A "webview" type opens the URL in an in-app Webview fragment, which requires the
        // activity to be a UserInfo; any other type launches an external intent.
        if(type.equalsIgnoreCase("webview")){
            try {
                Bundle b = new Bundle();
                b.putString("url",url);
                Fragment webview = new Webview();
                webview.setArguments(b);
                ((UserInfo)activity).goTo(webview,false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (url.startsWith("http") || url.startsWith("googlechrome")) {
                    // Create intent to open the link with Google Chrome.
                    intent.setPackage("com.android.chrome");
                } else if (url.startsWith("market")) {
                    intent.setPackage("com.android.vending");
                }

                try {

                    // For the connect event the launch is delayed one second and always forced to
                    // Chrome; its exceptions are caught inside the runnable, so the
                    // ActivityNotFound fallback below never covers it.
                    if(when.equalsIgnoreCase("connect")) {
                        new Handler().postDelayed(() -> {
                            try {
                                intent.setPackage("com.android.chrome");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        },1000);
                    }else {
                        activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException exception) {
                    // If Chrome isn't available, try to open the link with any
                    // other available app.
                    intent.setPackage(null);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached even if launching failed, so the URL is reported and the "popup" timestamp
        // stored, restarting the cooldown in every case once the checks pass.
        new RequestManager().urlOpened(activity,this.appConfig,url);
        try {
            long time_seconds = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("popup",time_seconds);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Defaults to server 0 when no index is saved or reading preferences throws.
     */
    private int get_server_index(Context context){
        try {
            SharedPreferences settings = context.getSharedPreferences("app_pref",Context.MODE_PRIVATE);
            return settings.getInt("current_server",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  0;
    }

    /**
     * Any exception, such as a missing config entry, yields false, so a broken section is treated
     * as not allowed rather than crashing.
     */
    public boolean getTime(String section,Context context,AppConfig appConfig){
        try {
            Boolean status = appConfig.getBoolean("admob",section,"status");
            if (status == false){
                return false;
            }
            SharedPreferences settings = context.getSharedPreferences("timers",Context.MODE_PRIVATE);
            int open_count = settings.getInt("open_counts",0);
            String isEvenOrOdd = appConfig.getString("admob",section,"even_odd");
            // Parity example: with "even" and 3 opens, 3 % 2 is 1, so false; with "odd" and 4
            // opens, false; any other value skips the parity test.
            if(isEvenOrOdd.equalsIgnoreCase("even")){
                if(open_count % 2 != 0){
                    return false;
                }
            }else if(isEvenOrOdd.equalsIgnoreCase("odd")){
                if(open_count % 2 == 0){
                    return false;
                }
            }
            int after = appConfig.getInt("admob",section,"after");
            if (open_count < after){
                return false;
            }
            int seconds_time = appConfig.getInt("admob",section,"time");
            Long lastInterOpen = settings.getLong(section,0);
            // A zero timestamp means the section was never recorded and a zero time means no
            // cooldown; in either case the remaining checks already passed, so true.
            if (lastInterOpen == 0 || seconds_time == 0) {
                return true;
            }else {
                long current_time = System.currentTimeMillis() / 1000;
                if ((current_time - lastInterOpen) < seconds_time){
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Stores seconds since the epoch under the section name, the same key and unit getTime
     * compares against; apply writes asynchronously.
     */
    private void updateTime(String section,Context context){
        try {
            long current_time = System.currentTimeMillis() / 1000;
            SharedPreferences settings = context.getSharedPreferences("timers",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(section,current_time);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
