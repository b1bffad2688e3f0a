package com.ralledor.free.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Shows the ads that AdMobInit keeps. */
public class AdDisplayer {
    private final AdMobInit adMobInit;

    public AdDisplayer(Context context) {
        // Each displayer has its own AdMobInit, so an ad it loads is shown through this same
        // displayer.
        adMobInit = new AdMobInit(context);
    }

    /** With no activity to show it over, gets the exit interstitial ready: the connected screen shows it. */
    public void showInterstitial(Context context) {
        adMobInit.loadExitConnectTime(context);
    }

    public void showRewarded(Activity activity) {
        adMobInit.loadInRewardAd(activity);
    }

    /** The disconnect dialog's native ad; its confirm button is enabled once the ad or the skip time is there. */
    public void loadNative(View dialogView, Context context) {
        adMobInit.loadDisconnectNative(dialogView, context);
    }

    public void showDisconnectAd(Activity activity, int disconnectArg) {
        adMobInit.showDisconnectInterAd(activity, disconnectArg);
    }
}
