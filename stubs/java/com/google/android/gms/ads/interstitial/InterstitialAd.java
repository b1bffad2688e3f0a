// Plain stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): loads and shows blank, calling the app's callbacks in the SDK's order.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        AdsStandIn.load(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing appears on the activity; only callbacks run, unlike the SDK.
     */
    public void show(Activity activity) {
        AdsStandIn.show("interstitial:" + adUnitId, callback, null);
    }
}
