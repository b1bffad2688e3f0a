/*
 * Validates the server list from the init API response and then offers an ad before returning to
 * Main. onCreate imports each checker server with an address from a decrypted table, selects a
 * stored config and starts the V2Ray service. Once the service reports running, a real-ping test
 * runs. A positive result starts ad loading and a countdown, and any other result leaves at once.
 * Every exit goes through actionAdsShow, which stops the service, removes the selected server,
 * selects the first remaining one and opens Main. The flags is_show, is_showed and init_listener
 * make sure at most one ad display and one listener setup are triggered per activity instance.
 */
package com.obvibex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.obvibex.app.R;
import com.obvibex.app.api.models.ServersItem;
import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.util.AngConfigManager;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.app.util.Utils;
import com.obvibex.app.viewmodel.MainViewModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CheckServers extends AppCompatActivity {
    /**
     * Shared singleton that holds the init API response, the decrypt helper, the loaded ad
     * objects, their loading flags and a view model that reports ad status.
     */
    Util storage = Util.getInstance(this);
    /**
     * Set to true when an ad's show() is called, and reset by actionAdsShow. While it is true, the
     * countdown does not force an exit and setListenerAdsLoadOrShowAds does nothing.
     */
    private Boolean is_show = false;
    /**
     * Set to true once a show method has been called. Each show method and each pending status
     * observer checks it, so only the first ad that becomes ready is triggered.
     */
    private Boolean is_showed = false;
    /**
     * Makes setListenerAdsLoadOrShowAds register its observers only once, even if do_after_connect
     * runs again after another ping result.
     */
    private Boolean init_listener = false;
    /**
     * True between do_after_connect and actionAdsShow. If it is already false after
     * testAdsInitStatus, no countdown is started.
     */
    private Boolean wait_for_confirm = false;
    Utils utils = Utils.INSTANCE;
    AngConfigManager angconfig = AngConfigManager.INSTANCE;
    /**
     * Countdown subscription. It stays null until do_after_connect starts the timer.
     */
    Subscription observ_dialog_shown;
    MainViewModel mainViewModel;
    String TAG = "ATRA_DEBUG_CHECK_SERVER";

    /**
     * The "MAIN" multi-process MMKV store. It holds the SELECTED_SERVER guid, which both this
     * activity and Main read.
     */
    private MMKV mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    MmkvManager mmkvManager = MmkvManager.INSTANCE;
    /**
     * After the import loop it holds the id of the last entry in the checker list. That id is used
     * to pick which imported config to select.
     */
    String server_id = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_servers);
        TextView serv = findViewById(R.id.check_server_text);
        // The label keeps its layout text unless the API supplies a check-server message.
        if ( storage.api_init.getMessage().getCheckServer() != null ) {
            serv.setText(storage.api_init.getMessage().getCheckServer());
        }
        mainViewModel = new MainViewModel(getApplication());
        // Starts listening for the service broadcasts that feed isRunning and the ping-result
        // LiveData observed below.
        mainViewModel.startListenBroadcast();
        List<ServersItem> list = storage.api_init.getCheckerServers();
        // server id -> address, decoded from the config's "tdl" value
        Map<Integer, String> dict = new HashMap<Integer, String>();
        try {
            // Divisor applied to each numeric key of the decrypted table.
            int cc = storage.api_init.getConfig().getCc();
            String tdl = storage.decrypt( storage.api_init.getConfig().getTdl() );
            // Entries are separated by "]-@", and each entry has the form key::address with "+/+"
            // standing in for dots.
            String[] decoded = tdl.split("]-@");
            for (String set : decoded) {
                String[] vals = set.split("::");
                // Integer division: a key of 300 or 301 with cc 3 both give id 100. A zero cc, a
                // non-numeric key or a missing "::" throws an exception. The catch then keeps only
                // the entries that were parsed before the failure.
                int item = Integer.parseInt(vals[0]) / cc;
                String address = vals[1].replace("+/+", ".");
                dict.put(item, address);
            }
        } catch (Exception e) {

        }
        for ( int i = 0; i < list.size(); i ++) {
            ServersItem current = list.get(i);
            // Ids must parse as integers, because a non-numeric id throws here, outside any catch.
            int id = Integer.parseInt(current.getId());
            String ip = null;
            try {
                // HashMap.get returns null for an id with no table entry, so the config is
                // imported with a null ip.
                ip = dict.get(id);
            } catch (Exception ex) {}
            Log.d(TAG, "import " + current.getName());
            Log.d(TAG, "import " + current.getLink(storage) );
            server_id = current.getId();
            // Imports the share link as a batch, passing the ServersItem and the decoded address
            // so that the saved config carries the server id.
            angconfig.importBatchConfig(current.getLink(storage), "", true, current, ip);
        }
        // Scans every stored config, including ones from earlier runs, and selects each one whose
        // server id matches. The last match wins.
        List<String> all_servers = mmkvManager.decodeServerList();
        for (int i = 0; i < all_servers.size(); i++) {
            ServerConfig s_config = mmkvManager.decodeServerConfig(all_servers.get(i));
            Log.d(TAG, "list servers " + i + " " + s_config.getName() + " " + all_servers.get(i));
            if (s_config.getServerid().equals(server_id)) {
                mainStorage.encode("SELECTED_SERVER", all_servers.get(i));
            }
        }
        // Fires after testCurrentServerRealPing reports. A delay above 0 counts as reachable. Zero
        // or less skips the ads and goes straight to the exit.
        mainViewModel.getUpdateTestResultAction().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Log.d(TAG, "ping is " + mainViewModel.getUpdateTestResultActionNumber().getValue());
                if ( mainViewModel.getUpdateTestResultActionNumber().getValue() > 0 ) {
                    do_after_connect();
                } else {
                    actionAdsShow();
                }
            }
        });
        // Only the transition to running triggers the ping test. A false value is ignored, so
        // stopping the service does not start another test.
        mainViewModel.isRunning().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if ( aBoolean != true ) {
                    return;
                } else {
                    Log.d(TAG, "v2ray now is run");
                    mainViewModel.testCurrentServerRealPing();
                }
            }
        });
        // Starting the service last means both observers are already registered when the first
        // running and ping events arrive.
        V2RayServiceManager.INSTANCE.startV2Ray(getApplicationContext());
    }
    /**
     * Called when the ping check succeeds. It starts ad loading or display, then gives the ad
     * CheckServerTime seconds to appear before leaving.
     */
    void do_after_connect() {
        Log.d(TAG, "v2ray started");
        wait_for_confirm = true;
        // This may call a show method right away when an ad is already loaded. The ad's dismiss or
        // fail callback later calls actionAdsShow.
        testAdsInitStatus();
        if ( wait_for_confirm ){
            Log.d(TAG, "start counter down");
            // The config value is in seconds. For example, 5 becomes a 5000 ms timer that emits
            // once on the main thread.
            observ_dialog_shown = Observable.timer( (storage.api_init.getConfig().getCheckServerTime()*1000), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // If an ad is on screen when the timer ends, nothing happens here. The
                            // exit then comes from that ad's dismiss or fail callback.
                            if ( !is_show ) {
                                wait_for_confirm = false;
                                actionAdsShow();
                            }
                        }
                    });
        } else {
            Log.d(TAG, "we not need to stay here !");
            actionAdsShow();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The single exit path, reached after an ad is dismissed or fails, after the countdown, or
     * after a failed ping.
     */
    private void actionAdsShow() {
        is_show = false;
        Log.d(TAG, "ads showd");
        wait_for_confirm = false;
        try {
            // observ_dialog_shown is still null when the exit follows a failed ping. The catch
            // absorbs that case.
            observ_dialog_shown.unsubscribe();
        } catch (Exception ex) {}
        utils.stopVService(this);
        String current = mainStorage.decodeString("SELECTED_SERVER");
        Log.d(TAG, "selected server " + current);
        // The checked server is removed from storage on every exit, whatever the ping result was.
        mmkvManager.removeServer(current);
        mainViewModel.reloadServerList();
        List<String> all_servers = mmkvManager.decodeServerList();
        // Dropping the isRunning observers stops a later running event from starting another ping
        // test on this finishing activity.
        mainViewModel.isRunning().removeObservers(CheckServers.this);
        // With an empty list the old SELECTED_SERVER guid stays stored even though its server was
        // just removed.
        if (!all_servers.isEmpty()) {
            mainStorage.encode("SELECTED_SERVER", all_servers.get(0));
        }
        Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP with NEW_TASK brings back an existing Main, or creates one, and clears
        // activities above it.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Starts loading each ad kind that the configured check-server type needs and that is neither
     * loaded nor loading, then hands over to the display logic.
     */
    void testAdsInitStatus() {
        String ads_type = storage.api_init.getAds().getCheckServer();
        if ( ads_type.equals("interstitial") && storage.mInterstitialAd == null && storage.InterstitialAd_isLoadingAds == false ) {
            storage.InterstitialAdInit();
        }
        if ( ads_type.equals("rewarded_interstitial") && storage.rewardedInterstitialAd == null &&  !storage.RewardedInterstitial_isLoadingAds) {
            storage.RewardedInterstitialAdInit();
        }
        if ( ads_type.equals("rewarded") && storage.rewardedAd == null && !storage.rewardedAd_isLoading ) {
            storage.RewardedAdInit();
        }
        // Rewarded interstitial is requested only when no rewarded ad is present. A rewarded load
        // starts whenever none is in progress.
        if ( ads_type.equals("rewarded_preferred") ) {
            if ( storage.rewardedAd == null && storage.rewardedInterstitialAd == null && !storage.RewardedInterstitial_isLoadingAds ) {
                storage.RewardedInterstitialAdInit();
            }
            if ( !storage.rewardedAd_isLoading ) {
                storage.RewardedAdInit();
            }
        }
        // Requests all three kinds, so that whichever loads first can be shown.
        if ( ads_type.equals("preferred") ) {
            if ( storage.rewardedAd == null && storage.rewardedInterstitialAd == null && storage.mInterstitialAd == null && !storage.RewardedInterstitial_isLoadingAds ) {
                storage.RewardedInterstitialAdInit();
            }
            if ( !storage.rewardedAd_isLoading ) {
                storage.RewardedAdInit();
            }
            if ( !storage.InterstitialAd_isLoadingAds ) {
                storage.InterstitialAdInit();
            }
        }
        setListenerAdsLoadOrShowAds();
    }

    /**
     * Shows the stored interstitial once, and both of its completion callbacks end in
     * actionAdsShow.
     */
    private void adsInterShow() {
        if ( is_showed == true ) {
            return;
        }
        if ( storage.mInterstitialAd != null ) {
            storage.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    actionAdsShow();
                    super.onAdDismissedFullScreenContent();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    actionAdsShow();
                    super.onAdFailedToShowFullScreenContent(error);
                }
            });
            storage.mInterstitialAd.show(this);
            is_show = true;
            // The reference is cleared after show(), because a loaded interstitial is shown only
            // once.
            storage.mInterstitialAd = null;
        }
        // Runs whether or not an ad was shown, so a new interstitial starts loading right away.
        storage.InterstitialAdInit();
    }

    /**
     * If the ad is not loaded yet, it starts a load and returns. The activity then waits for a
     * status observer or for the countdown.
     */
    private void showRewardedVideo() {
        if ( is_showed == true ) {
            return;
        }
        if (storage.rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            if ( !storage.rewardedAd_isLoading ) {
                storage.RewardedAdInit();
            }
            return;
        }

        // The callback is attached before show(), so the dismiss and fail events reach
        // actionAdsShow.
        storage.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
                storage.rewardedAd = null;
                actionAdsShow();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                storage.rewardedAd = null;
                Log.d(TAG, "onAdDismissedFullScreenContent");
                storage.RewardedAdInit();
                actionAdsShow();
            }
        });
        is_show = true;
        storage.rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d("TAG", "The user earned the reward.");
            }
        });
    }
    /**
     * If no ad is loaded, nothing happens. Leaving then depends on the status observer or on the
     * countdown.
     */
    private void ShowRewardedInterstitialAd() {
        if ( is_showed == true ) {
            return;
        }
        if (storage.rewardedInterstitialAd == null) {
            Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
        } else {
            storage.rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "onAdShowedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    storage.rewardedInterstitialAd = null;
                    storage.RewardedInterstitialAdInit();
                    actionAdsShow();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    storage.rewardedInterstitialAd = null;
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                    actionAdsShow();
                }
            });
            is_show = true;
            storage.rewardedInterstitialAd.show(CheckServers.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                }
            });
        }
    }
    /**
     * The callers set is_showed only after a show method returns, because each show method returns
     * at once when is_showed is already true.
     */
    void setListenerAdsLoadOrShowAds() {
        if ( is_showed == true ) {
            return;
        }
        if ( is_show == true ) {
            return;
        }
        if ( init_listener == true ) {
            return;
        }
        init_listener = true;
        String checkServerType = storage.api_init.getAds().getCheckServer();
        Log.d(TAG, "ads type is " + checkServerType);
        // Shows the ad now if it is loaded. Otherwise it waits for the status LiveData to report
        // "ready" and removes that observer after the first show.
        if ( checkServerType.equals("interstitial") ) {
            if ( storage.mInterstitialAd != null ) {
                adsInterShow();
                Log.d(TAG, "show now " + checkServerType);
                // Set even if adsInterShow found no ad. From then on, any later show attempt is
                // skipped.
                is_showed = true;
            } else {
                Log.d(TAG, "listener for " + checkServerType);
                storage.mainViewModel.getStatus_inter().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        Log.d(TAG, "change status is " + s);
                        if ( s.equals("ready") && storage.mInterstitialAd != null) {
                            Log.d(TAG, "now is ready " + checkServerType);
                            adsInterShow();
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_inter().removeObservers(CheckServers.this);
                            } catch ( Exception e ) {}
                        }
                    }
                });
            }
        }
        if ( checkServerType.equals("rewarded_interstitial") ) {
            if ( storage.rewardedInterstitialAd != null ) {
                ShowRewardedInterstitialAd();
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rewinter().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if ( s.equals("ready") && storage.rewardedInterstitialAd != null) {
                            ShowRewardedInterstitialAd();
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rewinter().removeObservers(CheckServers.this);
                            } catch ( Exception e ) {}
                        }
                    }
                });
            }
        }
        if ( checkServerType.equals("rewarded") ) {
            if ( storage.rewardedAd != null ) {
                showRewardedVideo();
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rew().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if ( s.equals("ready") && storage.rewardedAd != null) {
                            showRewardedVideo();
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rew().removeObservers(CheckServers.this);
                            } catch ( Exception e ) {}
                        }
                    }
                });
            }
        }
        // Rewarded is tried first. If it is not loaded, a rewarded-interstitial path is also
        // armed, and whichever reports ready first wins through the is_showed checks.
        if ( checkServerType.equals("rewarded_preferred") ) {
            if ( storage.rewardedAd != null ) {
                showRewardedVideo();
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rew().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if ( s.equals("ready") && storage.rewardedAd != null && is_showed == false ) {
                            showRewardedVideo();
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rew().removeObservers(CheckServers.this);
                            } catch ( Exception e ) {}
                        }
                    }
                });
            }
            // This is still false when the rewarded ad only got an observer, so the fallback is
            // armed alongside it.
            if ( is_showed == false ) {
                if ( storage.rewardedInterstitialAd != null ) {
                    ShowRewardedInterstitialAd();
                    is_showed = true;
                } else {
                    storage.mainViewModel.getStatus_rewinter().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            if ( s.equals("ready") && storage.rewardedInterstitialAd != null && is_showed == false) {
                                ShowRewardedInterstitialAd();
                                is_showed = true;
                                try {
                                    storage.mainViewModel.getStatus_rewinter().removeObservers(CheckServers.this);
                                } catch ( Exception e ) {}
                            }
                        }
                    });
                }
            }
        }
        // The order of preference is rewarded, then rewarded interstitial, then interstitial. Each
        // later kind is tried only while is_showed is false, and all of their observers check it
        // before showing.
        if ( checkServerType.equals("preferred") ) {
            if ( storage.rewardedAd != null ) {
                showRewardedVideo();
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rew().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if ( s.equals("ready") && storage.rewardedAd != null && is_showed == false ) {
                            showRewardedVideo();
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rew().removeObservers(CheckServers.this);
                            } catch ( Exception e ) {}
                        }
                    }
                });
            }
            if ( is_showed == false ) {
                if ( storage.rewardedInterstitialAd != null ) {
                    ShowRewardedInterstitialAd();
                    is_showed = true;
                } else {
                    storage.mainViewModel.getStatus_rewinter().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            if ( s.equals("ready") && storage.rewardedInterstitialAd != null && is_showed == false) {
                                ShowRewardedInterstitialAd();
                                is_showed = true;
                                try {
                                    storage.mainViewModel.getStatus_rewinter().removeObservers(CheckServers.this);
                                } catch ( Exception e ) {}
                            }
                        }
                    });
                }
            }
            // Reached only when neither rewarded kind was loaded at setup time.
            if ( is_showed == false ) {
                if ( storage.mInterstitialAd != null ) {
                    adsInterShow();
                    is_showed = true;
                } else {
                    storage.mainViewModel.getStatus_inter().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            if ( s.equals("ready") && storage.mInterstitialAd != null && is_showed == false) {
                                adsInterShow();
                                is_showed = true;
                                try {
                                    storage.mainViewModel.getStatus_inter().removeObservers(CheckServers.this);
                                } catch ( Exception e ) {}
                            }
                        }
                    });
                }
            }
        }
    }
    @Override
    protected void onStop() {
        utils.stopVService(this);
        super.onStop();
    }
}
