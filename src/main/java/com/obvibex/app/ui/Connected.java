/*
 * Shows the screen that follows a connection request: it opens in a waiting state, loads and shows
 * one after-connect ad of the kind named by the remote config in util.api_init, and then switches
 * to the connected state. onCreate calls after_ads, which keeps or clears cached ads and calls
 * testAdsInitStatus to request loads, and that hands off to setListenerAdsLoadOrShowAds to show an
 * ad now or once its status reports ready. Either a shown ad or a timer set to the configured
 * loading time leads to actionAdsShow and changeButtonIconToConnected. The wait_for_confirm flag
 * ties these steps to the toolbar, onStop and the timer: while it is true, leaving the screen
 * calls Utils.INSTANCE.stopVService. Once connected, the screen may show a redirect and start an
 * in-app update.
 */
package com.obvibex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.obvibex.app.R;
import com.obvibex.app.util.Utils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class Connected extends AppCompatActivity {
    String TAG = "ATRA_DEBUG_CONNECTED";
    Timer timer = new Timer();
    Util util;
    TextView statusText, hintText;
    Context con;
    MaterialButton boost;
    LottieAnimationView connected , loading;
    Subscription observ_dialog, observ_dialog_shown, observ_dialog_show;
    /**
     * True while the connection still waits for its after-connect ad or timer. actionAdsShow, the
     * timer callback, changeButtonIconToConnected and onStop clear it. While it is true, the
     * toolbar asks for confirmation before leaving, and onStop tears the connection down.
     */
    Boolean wait_for_confirm = true;


    /**
     * Set once an after-connect ad has been shown. The "rewarded_preferred" and "preferred" paths
     * check it so that later fallbacks and late "ready" events do not show a second ad.
     */
    Boolean is_showed = false;
    /**
     * Guards changeButtonIconToConnected, so the view switch, the connection counter and the
     * redirect/update checks run once per activity instance even when both an ad and the timer
     * reach it.
     */
    private boolean changedToConnect = false;

    AppUpdateManager appUpdateManager  ;
    @Override
    protected void onResume() {
        // Resumes an immediate update that the Play update flow reports as already in progress. It
        // uses request code 101, the same code as updateChecker. appUpdateManager is created in
        // onCreate, which runs before the first onResume.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Connected.this, 101);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each new instance in the not-yet-connected state, so changeButtonIconToConnected
        // can run once for it.
        changedToConnect = false;
        setContentView(R.layout.activity_connected);
        con = this.getApplicationContext();
        wait_for_confirm = true;
        statusText = findViewById(R.id.text1);
        hintText = findViewById(R.id.text2);
        boost = findViewById(R.id.boost);
        connected = findViewById(R.id.connected);
        loading = findViewById(R.id.loading);
        util = Util.getInstance(Connected.this);
        // Must be created here because onResume uses it right after onCreate.
        appUpdateManager  = AppUpdateManagerFactory.create(this);

        MaterialToolbar topAppBar = findViewById(R.id.topAppBar);
        topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the connection is unconfirmed, going back asks first. "Yes" stops the
                // service and then goes back, and "No" leaves everything as it is. Once confirmed,
                // the toolbar simply goes back.
                if(wait_for_confirm){

                    MaterialAlertDialogBuilder builder = new  MaterialAlertDialogBuilder(Connected.this);
                    builder.setTitle("Warning !").setCancelable(true)
                    .setMessage("Are you sure you want to cancel the connection?").setNeutralButton("Yes", (dialog, which) -> {
                        Utils.INSTANCE.stopVService(Connected.this);
                        onBackPressed();
                    })
                    .setNegativeButton("No", (dialog, which) -> {

                    })
                    .show();

                }else{
                    onBackPressed();
                }

            }
        });



        // Initial waiting state: the loading animation is visible and the connected animation is
        // hidden until changeButtonIconToConnected swaps them.
        statusText.setText(util.api_init.getMessage().getWaitForConnect());
        hintText.setText("Dont close app");
        connected.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);


        boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Boost screen and finishes this one, so going back from Boost does not
                // return here.
                Intent i = new Intent(getApplicationContext(), Boost.class);
                startActivity(i);
                finish();
            }
        });

        // Starts the ad and timer flow that ends in the connected state. It runs last, after every
        // view it touches has been looked up.
        after_ads();

    }

    /**
     * Shows the cached interstitial if one is loaded and drops the reference so it cannot be shown
     * twice. A new load is requested in both cases, including when nothing was ready.
     */
    private void adsInterShow() {
        if (util.mInterstitialAd != null) {
            util.mInterstitialAd.show(Connected.this);
            util.mInterstitialAd = null;
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
        util.InterstitialAdInit();
    }




    /**
     * Shows the cached rewarded interstitial, or only logs and returns when none is loaded. Unlike
     * showRewardedVideo, this does not request a new load.
     */
    private void  ShowRewardedInterstitialAd() {
        if (util.rewardedInterstitialAd == null) {
            Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
           return;
        }


        util.rewardedInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        util.rewardedInterstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        util.rewardedInterstitialAd = null;
                        Log.d(TAG, "onAdDismissedFullScreenContent");
                    }
                });



        // The reward callback only logs. Showing the ad is what matters to this screen; no reward
        // is granted here.
        util.rewardedInterstitialAd.show(Connected.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d(TAG, "The user earned the reward.");
            }
        });
    }

    /**
     * When no rewarded ad is cached, this starts a load unless one is already in flight and
     * returns without showing anything. The isLoading flag keeps repeated calls from starting
     * parallel loads.
     */
    private void showRewardedVideo() {
        if (util.rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            if(!util.rewardedAd_isLoading)util.RewardedAdInit();
            return;
        }

        util.rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        util.rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        util.rewardedAd = null;
                        Log.d(TAG, "onAdDismissedFullScreenContent");
                    }
                });

        // The reference is cleared by the callbacks above, on dismissal or on a failed show, not
        // here. A held ad stays set until one of those fires.
        util.rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {

                Log.d("TAG", "The user earned the reward.");
            }
        });
    }

    // Starts loading the after-connect ads that are not loaded yet, then waits for them
    void testAdsInitStatus(){
        // Each load is requested only while no ad of that type is held and none is already
        // loading. For "rewarded_preferred" and "preferred", the rewarded ad (and for "preferred"
        // the interstitial) is requested whenever no load of it is in flight. The rewarded
        // interstitial is requested only when none of the path's ads is held.
        String after_connect = util.api_init.getAds().getAfterConnect();
        if(after_connect.equals("interstitial") && util.mInterstitialAd == null){
            if(!util.InterstitialAd_isLoadingAds)util.InterstitialAdInit();

        }
        if(after_connect.equals("rewarded_interstitial") && util.rewardedInterstitialAd == null){
            if(!util.RewardedInterstitial_isLoadingAds)util.RewardedInterstitialAdInit();
        }
        if(after_connect.equals("rewarded") && util.rewardedAd == null){
            if(!util.rewardedAd_isLoading)util.RewardedAdInit();
        }
        if(after_connect.equals("rewarded_preferred")){
            if(util.rewardedAd == null && util.rewardedInterstitialAd == null){
                if(!util.RewardedInterstitial_isLoadingAds)util.RewardedInterstitialAdInit();
            }

            if(!util.rewardedAd_isLoading)util.RewardedAdInit();
        }
        if(after_connect.equals("preferred")){
            if(util.rewardedAd == null && util.rewardedInterstitialAd == null && util.mInterstitialAd == null){
                if(!util.RewardedInterstitial_isLoadingAds)util.RewardedInterstitialAdInit();
            }
            if(!util.rewardedAd_isLoading)util.RewardedAdInit();
            if(!util.InterstitialAd_isLoadingAds)util.InterstitialAdInit();
        }
        // Runs right after the load requests, so an ad that is already cached is shown at once.
        // Otherwise observers are attached that fire when a load finishes.
        setListenerAdsLoadOrShowAds();
    }


    void setListenerAdsLoadOrShowAds(){
        // For each ad type the pattern is the same: if the ad is held, show it, null the
        // reference, set is_showed and call actionAdsShow. Otherwise observe that type's status
        // LiveData and do the same once it reports "ready". The observers use this activity as
        // lifecycle owner, so LiveData removes them when it is destroyed.
        String after_connect = util.api_init.getAds().getAfterConnect();

        if(after_connect.equals("interstitial")){
            if (util.mInterstitialAd != null) {
                util.mInterstitialAd.show(Connected.this);
                util.mInterstitialAd = null;
                is_showed = true;
                actionAdsShow();
            } else {
                // The reference is checked again inside the observer because a "ready" event is
                // acted on only if the ad is still held when it arrives.
                util.mainViewModel.getStatus_inter().observe(Connected.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String s) {
                            if (s.equals("ready")) {
                                if (util.mInterstitialAd != null) {
                                    util.mInterstitialAd.show(Connected.this);
                                    util.mInterstitialAd = null;
                                    is_showed = true;
                                    actionAdsShow();
                                }
                            }
                        }
                    }
                );
            }
        }
        if(after_connect.equals("rewarded_interstitial")){
            if (util.rewardedInterstitialAd != null) {
                util.rewardedInterstitialAd.show(Connected.this, rewardItem -> {
                });
                is_showed = true;
                util.rewardedInterstitialAd = null;
                actionAdsShow();
            } else {
                util.mainViewModel.getStatus_rewinter().observe(Connected.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String s) {
                            if (s.equals("ready")) {
                                if (util.rewardedInterstitialAd != null) {
                                    util.rewardedInterstitialAd.show(Connected.this, rewardItem -> {
                                    });
                                    util.rewardedInterstitialAd = null;
                                    is_showed = true;
                                    actionAdsShow();
                                }

                            }
                        }
                    }
                );
            }
        }
        if(after_connect.equals("rewarded")){
            if (util.rewardedAd != null) {
                util.rewardedAd.show(Connected.this, rewardItem -> {
                });
                util.rewardedAd = null;
                is_showed = true;
                actionAdsShow();
            } else {
                util.mainViewModel.getStatus_rew().observe(Connected.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String s) {
                            if (s.equals("ready")) {
                                if (util.rewardedAd != null) {
                                    util.rewardedAd.show(Connected.this, rewardItem -> {
                                    });
                                    util.rewardedAd = null;
                                    is_showed = true;
                                    actionAdsShow();
                                }

                            }
                        }
                    }
                );
            }
        }
        // Tries the rewarded ad first. The rewarded interstitial is tried only if nothing was
        // shown synchronously above. If both end up waiting, two observers are active, and the
        // is_showed check lets whichever becomes ready first win.
        if(after_connect.equals("rewarded_preferred")){
            if(util.rewardedAd != null){
                util.rewardedAd.show(Connected.this, rewardItem -> {});
                util.rewardedAd = null;
                is_showed = true;
                actionAdsShow();
            }else {
                util.mainViewModel.getStatus_rew().observe(Connected.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String s) {
                            if (s.equals("ready")) {
                                if (util.rewardedAd != null && !is_showed) {
                                    util.rewardedAd.show(Connected.this, rewardItem -> {
                                    });
                                    util.rewardedAd = null;
                                    is_showed = true;
                                    actionAdsShow();
                                }
                            }
                        }
                    }
                );
            }

            // is_showed is read right after the first step. It is true here only if the rewarded
            // ad was shown directly, not if it is merely awaited by an observer.
            if(!is_showed){
                if(util.rewardedInterstitialAd != null){
                    util.rewardedInterstitialAd.show(Connected.this, rewardItem -> {});
                    util.rewardedInterstitialAd = null;
                    is_showed = true;
                    actionAdsShow();
                }else{
                    util.mainViewModel.getStatus_rewinter().observe(Connected.this, new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String s) {
                                if (s.equals("ready")) {
                                    if (util.rewardedInterstitialAd != null && !is_showed) {
                                        util.rewardedInterstitialAd.show(Connected.this, rewardItem -> {});
                                        is_showed = true;
                                        util.rewardedInterstitialAd = null;
                                        actionAdsShow();
                                    }

                                }
                            }
                        }
                    );
                }
            }

        }
        // Fallback order is rewarded, then rewarded interstitial, then interstitial, and each
        // later step is tried only if nothing has been shown yet. For example, if none is cached,
        // three observers are attached. If the interstitial reports "ready" first, it is shown and
        // sets is_showed, and a later rewarded "ready" event is ignored.
        if(after_connect.equals("preferred")){
            if(util.rewardedAd != null){
                util.rewardedAd.show(Connected.this, rewardItem -> {});
                is_showed = true;
                util.rewardedAd = null;
                actionAdsShow();
            }else {
                util.mainViewModel.getStatus_rew().observe(Connected.this, new Observer<String>() {
                             @Override
                            public void onChanged(@Nullable String s) {
                                if (s.equals("ready")) {
                                    if (util.rewardedAd != null && !is_showed) {
                                        util.rewardedAd.show(Connected.this, rewardItem -> {
                                        });
                                        is_showed = true;
                                        util.rewardedAd = null;
                                        actionAdsShow();
                                    }

                                }
                            }
                        }
                );
            }

            if(!is_showed){
                if(util.rewardedInterstitialAd != null){
                    util.rewardedInterstitialAd.show(Connected.this, rewardItem -> {});
                    is_showed = true;
                    util.rewardedInterstitialAd = null;
                    actionAdsShow();
                }else {
                    util.mainViewModel.getStatus_rewinter().observe(Connected.this, new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String s) {
                                if (s.equals("ready")) {
                                    if (util.rewardedInterstitialAd != null && !is_showed) {
                                        util.rewardedInterstitialAd.show(Connected.this, rewardItem -> {});
                                        util.rewardedInterstitialAd = null;
                                        is_showed = true;
                                        actionAdsShow();
                                    }

                                }
                            }
                        }
                    );
                }

            }
            if(!is_showed){
                if(util.mInterstitialAd != null){
                    util.mInterstitialAd.show(Connected.this);
                    util.mInterstitialAd = null;
                    is_showed = true;
                    actionAdsShow();
                }else {
                    util.mainViewModel.getStatus_inter().observe(Connected.this, new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String s) {
                                if (s.equals("ready")) {
                                    if (util.mInterstitialAd != null && !is_showed) {
                                        util.mInterstitialAd.show(Connected.this);
                                        util.mInterstitialAd = null;
                                        is_showed = true;
                                        actionAdsShow();
                                    }

                                }
                            }
                        }
                    );
                }
            }

        }
    }

    /**
     * Common exit once an ad has been shown: it clears the waiting flag, stops the fallback timer
     * and switches to the connected view. The catch covers the case where the timer subscription
     * was never created, which happens when an ad is shown synchronously inside testAdsInitStatus
     * before after_ads assigns it.
     */
    void actionAdsShow(){
        // Clearing the flag right after show() is called means the stop caused by the ad's
        // full-screen content does not make onStop tear down the connection.
        wait_for_confirm = false;
        try{
            observ_dialog_shown.unsubscribe();
        }catch(Exception e){

        }

        changeButtonIconToConnected();
    }


    /**
     * Shows an after-connect ad straight from the cache without observers or a timer, and only
     * when the connect-button setting includes after-connect. Here "preferred" tries the rewarded
     * interstitial first, then rewarded, then interstitial. In "rewarded_preferred", nothing
     * happens if neither ad is held.
     */
    void show_after_ads_now(){
        Log.d(TAG, "After Connect Ads Required");
        String after_connect = util.api_init.getAds().getAfterConnect();
        Log.d(TAG, "After Connect Ads active type "+after_connect);
        Log.d(TAG, "After Connect Ads active primission "+util.api_init.getAds().getConnectButton());

        if (util.api_init.getAds().getConnectButton().equals("before_after_connect") || util.api_init.getAds().getConnectButton().equals("after_connect")) {
            Log.d(TAG, "all permission generated for show ads after connect");
            if (after_connect.equals("interstitial")) {
                adsInterShow();
            }
            if (after_connect.equals("rewarded_interstitial")) {
                ShowRewardedInterstitialAd();
            }
            if (after_connect.equals("rewarded")) {
                showRewardedVideo();
            }
            if (after_connect.equals("rewarded_preferred")) {
                if (util.rewardedInterstitialAd != null) {
                    ShowRewardedInterstitialAd();
                } else if (util.rewardedAd != null) {
                    showRewardedVideo();
                }
            }
            if (after_connect.equals("preferred")) {
                if (util.rewardedInterstitialAd != null) {
                    ShowRewardedInterstitialAd();
                } else if (util.rewardedAd != null) {
                    showRewardedVideo();
                } else {
                    adsInterShow();
                }
            }
        }
    }
    /**
     * Both branches run the same wait-and-show sequence. With an ads-load mode other than
     * "default", the cached ads of the configured type are first discarded, so testAdsInitStatus
     * finds them null and requests new ones.
     */
    private void after_ads(){
        if (util.api_init.getConfig().getAdsLoad().equals("default")) {
            if (util.api_init.getAds().getConnectButton().equals("before_after_connect") || util.api_init.getAds().getConnectButton().equals("after_connect")) {
                wait_for_confirm = true;
                testAdsInitStatus();
                // mark as connected once the loading time has passed without an ad shown
                if (wait_for_confirm) {
                    // The config value is in seconds. For example, 8 becomes 8000 ms. The result
                    // is delivered on the main thread because the callback updates views.
                    observ_dialog_shown = Observable.timer(util.api_init.getConfig().getLoadingTimeAfterConnect() * 1000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long num) {
                                    wait_for_confirm = false;
                                    actionAdsShow();
                                    // This second call returns at once when actionAdsShow has
                                    // already switched the view, because of the changedToConnect
                                    // guard.
                                    changeButtonIconToConnected();
                                }
                            });
                }
            } else {
                // no after-connect ad to wait for
                changeButtonIconToConnected();
            }
        }else{
            // drop already loaded ads so fresh ones are requested
            String after_connect = util.api_init.getAds().getAfterConnect();
            // Only the ad types used by the configured after-connect kind are cleared. An unknown
            // kind clears nothing.
            if(after_connect.equals("interstitial")){
                util.mInterstitialAd = null;
            }
            if(after_connect.equals("rewarded_interstitial")){
                util.rewardedInterstitialAd = null;
            }
            if(after_connect.equals("rewarded")){
                util.rewardedAd = null;
            }
            if(after_connect.equals("rewarded_preferred")){
                util.rewardedAd = null;
                util.rewardedInterstitialAd = null;
            }
            if(after_connect.equals("preferred")){
                util.rewardedInterstitialAd = null;
                util.mInterstitialAd = null;
                util.rewardedAd = null;
            }
            if (util.api_init.getAds().getConnectButton().equals("before_after_connect") || util.api_init.getAds().getConnectButton().equals("after_connect")) {
                wait_for_confirm = true;
                testAdsInitStatus();
                // mark as connected once the loading time has passed without an ad shown
                if (wait_for_confirm) {
                    // Same fallback as the default branch: after the configured seconds times 1000
                    // ms, the screen is marked connected whether or not an ad appeared.
                    observ_dialog_shown = Observable.timer(util.api_init.getConfig().getLoadingTimeAfterConnect() * 1000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long num) {
                                    wait_for_confirm = false;
                                    actionAdsShow();
                                    changeButtonIconToConnected();
                                }
                            });
                }
            } else {
                // no after-connect ad to wait for
                changeButtonIconToConnected();
            }
        }
    }

    /**
     * Idempotent switch to the connected state. The first call updates the texts and animations,
     * counts the connection, and then may redirect and check for updates. Every later call returns
     * at the guard.
     */
    public void changeButtonIconToConnected() {
        if (changedToConnect)
            return;
        changedToConnect = true;

        statusText.setText("You Are Connect");
        hintText.setText("Browsing Free in the World");
        connected.setVisibility(View.VISIBLE);
        boost.setVisibility(View.VISIBLE);
        connected.playAnimation();
        loading.setVisibility(View.GONE);
        // Also cleared here because the no-ad branches of after_ads reach this method without
        // going through actionAdsShow.
        wait_for_confirm = false;

        // Counts completed connections in shared preferences, starting from 0 when the key is
        // missing. For example, a stored 4 becomes 5. The guard above keeps one screen from
        // counting twice.
        int connected_count = util.pref.getInt("connected_count", 0);
        connected_count++;
        util.pref.edit().putInt("connected_count", connected_count).apply();

        if(util.api_init.getConfig().getRedirectType().equals("after_connect")){
            showRedirect();
        }

        updateChecker();
    }

    /**
     * Runs only when the config's old-version setting is "message". It starts an immediate update
     * with request code 101 when the Play update info reports an update available and immediate
     * updates are allowed. Failures are only printed.
     */
    public void updateChecker() {
        if (util.api_init.getConfig().getCloseAccessOldVersion().equals("message")) {
            try {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Connected.this, 101);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).addOnFailureListener(e -> {
                    e.printStackTrace();
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when redirect is "on". A message setting of "off" opens the link directly. Any
     * other value shows a non-cancelable dialog with an Open button, and the Close button is added
     * only when the setting is exactly "on". With any other value, Open is the only way out of the
     * dialog.
     */
    public void showRedirect() {
        if (util.api_init.getConfig().getRedirect().equals("on")) {
            if(!util.api_init.getConfig().getRedirectShowMessage().equals("off")){
                MaterialAlertDialogBuilder builder = new  MaterialAlertDialogBuilder(Connected.this);
                builder.setCancelable(false)
                .setMessage(util.api_init.getMessage().getRedirect()).setNeutralButton("Open", (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(util.api_init.getConfig().getRedirectLink())));
                });

                if(util.api_init.getConfig().getRedirectShowMessage().equals("on")){
                    builder.setNegativeButton("Close", (dialog, which) -> {

                    });
                }

                builder.show();
            }
            else{
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(util.api_init.getConfig().getRedirectLink())));
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    // close app before confirm
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen before the connection is confirmed stops the service and goes back.
        // The flag is cleared first so this teardown runs once. The timer is unsubscribed so it
        // cannot later mark a dropped connection as connected. The catch covers a subscription
        // that was never created.
        if (wait_for_confirm) {
            Utils.INSTANCE.stopVService(this);
            wait_for_confirm = false;
            onBackPressed();
            try {
                observ_dialog_shown.unsubscribe();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its background thread, which java.util.Timer starts when it is
        // constructed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
