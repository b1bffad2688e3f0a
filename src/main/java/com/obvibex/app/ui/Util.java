/*
 * Keeps the app-wide state in one instance: the API's init answer, the "HOME" preferences, the
 * main view model and the ad units that screens fill in. AdaptorInit starts the ad SDK and loads
 * each kind of full-screen ad. Each loader does nothing when its unit is unset, a load is running
 * or an ad is already held. Otherwise it reports loading, ready or failed through the matching
 * status in the view model. decrypt turns the API's encoded values back into text, and the V2Ray
 * helpers read the selected server and send keys to the service.
 */
package com.obvibex.app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.garvalix.enigma.EnigmaUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.obvibex.app.api.models.Init;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.app.util.Utils;
import com.obvibex.app.viewmodel.MainViewModel;

/**
 * The app's shared state: the API's init answer, preferences, the view model, the ad units and the loaded ads.
 * Created for each Application by AtraApplication; getInstance does not touch the context that a screen gives it
 * once the instance exists, so screens may call it from their field initialisers.
 */
public class Util {
    private static Util instance;
    private final Context context;
    public Init api_init;
    public SharedPreferences pref;
    /**
     * Must be set before any ad loader runs, because each loader writes its status into it without
     * a null check.
     */
    public MainViewModel mainViewModel;
    public Activity activity;
    public Boolean is_connected = false;
    public boolean need_restart_v2ray = false;

    public String admobInterstitialAdUnit;
    public String rewardedAdUnit;
    public String rewardedInterstitialAdUnit;
    public String nativeAdUnit;
    public String appOpenAdUnit;
    public boolean adInit = false;
    public boolean nativeLoaded = false;
    public InterstitialAd mInterstitialAd;
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd rewardedInterstitialAd;
    public boolean InterstitialAd_isLoadingAds = false;
    public boolean rewardedAd_isLoading = false;
    public boolean RewardedInterstitial_isLoadingAds = false;

    private Util(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences("HOME", Context.MODE_PRIVATE);
    }

    public static synchronized Util getInstance(Context context) {
        // The stored context is the application context, so holding it keeps no screen alive. If
        // an Application passes itself and differs from the stored context, it gets a fresh
        // instance, and every field set on the old instance is dropped.
        if (instance == null || (context instanceof Application && instance.context != context)) {
            instance = new Util(context.getApplicationContext());
        }
        return instance;
    }

    /** Decodes a value that the API sends encrypted (server links, config.tdl). */
    public String decrypt(String encoded) {
        // Base64-decodes with the default flags, which accept line breaks, and then hands the
        // bytes to EnigmaUtils. Input that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return EnigmaUtils.decrypt(Base64.decode(encoded, Base64.DEFAULT));
    }

    public boolean v2RayIsConnected() {
        // Returns false when the view model is unset or its running value is still null. It
        // becomes true only after a broadcast or startListenBroadcast has set the value.
        return mainViewModel != null && Boolean.TRUE.equals(mainViewModel.isRunning().getValue());
    }

    /** Whether a server is selected and its config can be read. */
    public boolean isValidConfig() {
        return MmkvManager.INSTANCE.decodeSelectedServerConfig() != null;
    }

    /** The app runs V2Ray in VPN mode only, so the VPN is always prepared before it starts. */
    public boolean prepareVpn() {
        return true;
    }

    /** Sends a message (a Constantscore key) to the V2Ray service. */
    public void sendMsg2Service(int key) {
        // Goes through the stored application context, so it behaves the same whatever screen
        // calls it.
        Utils.INSTANCE.sendMsg2Service(context, key, "");
    }

    /** Starts the ad SDK and loads the full-screen ads. */
    public void AdaptorInit() {
        // Set before the SDK finishes starting, so it marks that initialisation was requested, not
        // that it has completed.
        adInit = true;
        // This callback runs once the SDK is ready and only records whether a native unit is set.
        MobileAds.initialize(context, status -> nativeLoaded = nativeAdUnit != null);
        // The three loads start at once and do not wait for the SDK's callback above.
        InterstitialAdInit();
        RewardedAdInit();
        RewardedInterstitialAdInit();
    }

    public void InterstitialAdInit() {
        // A new ad loads only after this field has been set back to null. While an ad is held, or
        // a load is running, repeated calls do nothing.
        if (admobInterstitialAdUnit == null || InterstitialAd_isLoadingAds || mInterstitialAd != null) {
            return;
        }
        InterstitialAd_isLoadingAds = true;
        // setValue must run on the main thread, so these loaders have to be called from it.
        mainViewModel.getStatus_inter().setValue("loading");
        InterstitialAd.load(context, admobInterstitialAdUnit, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                mInterstitialAd = ad;
                InterstitialAd_isLoadingAds = false;
                mainViewModel.getStatus_inter().setValue("ready");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                // Clearing both the ad and the flag lets the next call try again.
                mInterstitialAd = null;
                InterstitialAd_isLoadingAds = false;
                mainViewModel.getStatus_inter().setValue("failed");
            }
        });
    }

    public void RewardedAdInit() {
        // Same guard and status cycle as the interstitial loader, using its own unit, flag and
        // status.
        if (rewardedAdUnit == null || rewardedAd_isLoading || rewardedAd != null) {
            return;
        }
        rewardedAd_isLoading = true;
        mainViewModel.getStatus_rew().setValue("loading");
        RewardedAd.load(context, rewardedAdUnit, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                rewardedAd_isLoading = false;
                mainViewModel.getStatus_rew().setValue("ready");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                rewardedAd = null;
                rewardedAd_isLoading = false;
                mainViewModel.getStatus_rew().setValue("failed");
            }
        });
    }

    public void RewardedInterstitialAdInit() {
        // Same pattern again, for the rewarded interstitial.
        if (rewardedInterstitialAdUnit == null || RewardedInterstitial_isLoadingAds || rewardedInterstitialAd != null) {
            return;
        }
        RewardedInterstitial_isLoadingAds = true;
        mainViewModel.getStatus_rewinter().setValue("loading");
        RewardedInterstitialAd.load(context, rewardedInterstitialAdUnit, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                rewardedInterstitialAd = ad;
                RewardedInterstitial_isLoadingAds = false;
                mainViewModel.getStatus_rewinter().setValue("ready");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                rewardedInterstitialAd = null;
                RewardedInterstitial_isLoadingAds = false;
                mainViewModel.getStatus_rewinter().setValue("failed");
            }
        });
    }
}
