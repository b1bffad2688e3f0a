package com.ralledor.free.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.RemoteConfig;

/** The home screen's full-screen ads and popups, as Controller decides them from the saved config. */
public class InterstitialAds {

    public InterstitialAds(RemoteConfig remoteConfig) {
    }

    /** Shows the config's popup for this moment ("connect", "back", "disconnect"); false when there is none to show. */
    public boolean showInterstitial(Activity activity, String when) {
        return new Controller(new AppConfig(activity)).show_pop(activity, when);
    }

    /** Shows the connect-time interstitial instead of a popup. */
    public static void showFallbackAd(Activity activity) {
        new Controller(new AppConfig(activity)).show_connect_time_ads(activity);
    }

    /** Shows the home banner, or the banner and native ad, in the home screen's root view. */
    public void loadNativeAd(Activity activity, View rootView) {
        new Controller(new AppConfig(activity)).show_banners(activity, rootView);
    }

    /** Loads the disconnect interstitial. */
    public static void preloadAd(Activity activity) {
        new Controller(new AppConfig(activity)).load_disconnect_inter(activity);
    }

    /** Loads the connect-time and exit interstitials. */
    public void loadAds(Activity activity) {
        Controller controller = new Controller(new AppConfig(activity));
        controller.load_connect_time_ads(activity);
        controller.load_exit_time_ads(activity);
    }

    /** Whether the config lets the ad of this section show now. */
    public static boolean isAdReady(String section, Context context) {
        AppConfig config = new AppConfig(context);
        return new Controller(config).getTime(section, context, config);
    }
}
