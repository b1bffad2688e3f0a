/*
 * Runs the launch screen: onCreate sends the API init request and starts a fixed countdown in
 * parallel, and the app moves on only after both have finished. The API answer, fresh or cached,
 * goes through response_checker. That method may stop for an outside VPN, asks for GDPR consent
 * when configured, rebuilds the server list, and sets up ad units and ads. The countdown's end
 * calls splash_check, which defers through temp_stop until the answer and consent are in, so
 * whichever finishes last resumes it. Then an app-open ad may be shown before to_main opens the
 * server check or the main screen.
 */
package com.obvibex.app.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.obvibex.app.AtraApplication;
import com.obvibex.app.R;
import com.obvibex.app.api.Client;
import com.obvibex.app.api.models.Admob;
import com.obvibex.app.api.models.Ads;
import com.obvibex.app.api.models.Init;
import com.obvibex.app.api.models.ServersItem;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.util.AngConfigManager;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.app.viewmodel.MainViewModel;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.ump.ConsentInformation;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SplashScreen extends AppCompatActivity {

    LottieAnimationView splash_loading;
    LottieAnimationView first_motion;
    Context context;
    MainViewModel mainViewModel;
    Application application;
    Util utils = Util.getInstance(this);
    String TAG = "ATRA_DEBUG_SPLASH_SCREEN";
    private ConsentInformation consentInformation;
    boolean adOpenShowed = false;
    SharedPreferences pref;
    boolean api_checked = false;
    boolean timer_ended = false;
    /**
     * Set when splash_check ran too early; response_checker or gdpr_done clears it and calls
     * splash_check again once their part is done.
     */
    boolean temp_stop = false;
    boolean updating = false;
    boolean gdpr_check = false;
    /**
     * Set by vpn_check; it keeps response_checker from loading servers and ads and keeps
     * splash_check from moving on, leaving only the close dialog.
     */
    boolean stop_for_vpn = false;
    int TRY_COUNT = 0;
    private SharedPreferences defaultSharedPreferences;
    private MMKV mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    private MMKV settingsStorage = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
    private static final long COUNTER_TIME = 4;
    private static final int REQUEST_CODE_UPDATE = 1003;
    AppUpdateManager appUpdateManager;

    /**
     * Needs token_init to have run first, since loading the app-open ad reads utils.appOpenAdUnit.
     */
    private void ads_init(Ads ads) {
        utils.AdaptorInit();
        if (ads.getAppOpen().equals("on")) {
            ((AtraApplication) getApplication()).loadAd(this, utils.appOpenAdUnit);
        }
        beforeConnectLoadAdsinit(ads);
    }

    void api_init() {
        Client.getApi(this).init().enqueue(new InitCallback(this));
    }

    /**
     * Any value other than these three names preloads no ad.
     */
    private void beforeConnectLoadAdsinit(Ads ads) {
        switch (ads.getBeforeConnect()) {
            case "interstitial":
                utils.InterstitialAdInit();
                break;
            case "rewarded":
                utils.RewardedAdInit();
                break;
            case "rewarded_interstitial":
                utils.RewardedInterstitialAdInit();
                break;
        }
    }

    /**
     * The time is in seconds: COUNTER_TIME 4 gives a 4000 ms countdown ticking each second, and
     * its end runs splash_check.
     */
    private void createTimer(long time) {
        new SplashTimer(this, time * 1000, 1000).start();
    }

    private void gdpr_checker(Init init) {
        // With consent off, the flag is set at once so response_checker loads ads itself;
        // otherwise gdpr_done loads them when the consent flow ends, whether it succeeded or
        // failed.
        if (!init.getConfig().isGdprStatus()) {
            gdpr_check = true;
            return;
        }
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> gdpr_done(init)),
                requestConsentError -> gdpr_done(init));
    }

    // The consent form is done (or could not be had): ads may load now, and the splash may go on
    private void gdpr_done(Init init) {
        gdpr_check = true;
        ads_init(init.getAds());
        if (temp_stop) {
            temp_stop = false;
            splash_check();
        }
    }

    /**
     * Order matters here: the view model must exist before servers_init reloads its list, and
     * token_init must set the ad units before ads_init reads them.
     */
    void response_checker(Init init) {
        pref.edit().putString("last_api_response", new Gson().toJson(init)).apply();
        mainViewModel = new MainViewModel(application);
        mainViewModel.startListenBroadcast();
        utils.mainViewModel = mainViewModel;
        vpn_check(init);
        // A blocking VPN ends the setup here; the answer has already been saved for later
        // launches.
        if (stop_for_vpn) {
            return;
        }
        gdpr_checker(init);
        servers_init(init.getServers());
        token_init(init.getAdmob());
        if (gdpr_check) {
            ads_init(init.getAds());
        }
        // The countdown already ended and its splash_check was deferred, so it is run now.
        if (temp_stop) {
            temp_stop = false;
            splash_check();
        }
    }

    /**
     * Rebuilds the stored servers from the answer, then re-selects the one whose server id equals
     * the saved selected_key; if several match, the last one wins, and with no match none is
     * selected here.
     */
    private void servers_init(List<ServersItem> servers) {
        MmkvManager.INSTANCE.removeAllServer();
        for (ServersItem server : servers) {
            AngConfigManager.INSTANCE.importBatchConfig(server.getLink(utils), "", true, server, null);
        }
        String selectedKey = utils.pref.getString("selected_key", "");
        for (String guid : MmkvManager.INSTANCE.decodeServerList()) {
            if (MmkvManager.INSTANCE.decodeServerConfig(guid).getServerid().equals(selectedKey)) {
                mainStorage.encode(MmkvManager.KEY_SELECTED_SERVER, guid);
            }
        }
        mainViewModel.reloadServerList();
    }

    /**
     * adOpenShowed is set first so that a later splash_check can't start a second ad or a second
     * navigation.
     */
    private void showAdOpen() {
        adOpenShowed = true;
        if (!utils.api_init.getAds().getAppOpen().equals("on")) {
            to_main(true);
            return;
        }
        ((AtraApplication) getApplication()).showAdIfAvailable(this, new AppOpenAdCompleteListener(this));
        // As a fallback, after COUNTER_TIME seconds AppOpenTimeoutAction goes on unless the ad is
        // still on screen, so a missing ad doesn't hold the splash.
        Observable.timer(COUNTER_TIME, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppOpenTimeoutAction(this));
    }

    void splash_check() {
        TRY_COUNT++;
        // Until both the API answer and consent are in, the call is deferred through temp_stop.
        if (!api_checked || !gdpr_check) {
            temp_stop = true;
            return;
        }
        // A VPN block, a running update, or an ad already shown each keep the splash where it is.
        if (!stop_for_vpn && !updating && !adOpenShowed) {
            showAdOpen();
        }
    }

    private void timer_start() {
        createTimer(COUNTER_TIME);
    }

    void to_main(boolean flag) {
        // Both the ad-complete listener and the timeout can call this; once the first call has
        // finished the activity, later calls return here.
        if (isFinishing()) {
            return;
        }
        Init init = utils.api_init;
        // For example, check_server "on" with a non-empty checker list opens CheckServers, while
        // "off" or an empty list opens Main.
        boolean checkServer = init.getConfig().getCheckServer().equals("on") && !init.getCheckerServers().isEmpty();
        startActivity(new Intent(this, checkServer ? CheckServers.class : Main.class));
        if (flag) {
            finish();
        }
    }

    private void token_init(Admob admob) {
        utils.admobInterstitialAdUnit = admob.getInterstitial();
        utils.rewardedAdUnit = admob.getRewarded();
        utils.rewardedInterstitialAdUnit = admob.getRewardedInterstitial();
        utils.nativeAdUnit = admob.getJsonMemberNative();
        utils.appOpenAdUnit = admob.getAppOpen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined or failed update clears the block, so a later splash_check is no longer held
        // back by it.
        if (requestCode == REQUEST_CODE_UPDATE && resultCode != RESULT_OK) {
            updating = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        application = getApplication();
        pref = utils.pref;
        appUpdateManager = AppUpdateManagerFactory.create(this);
        splash_loading = findViewById(R.id.splash_loading);
        first_motion = findViewById(R.id.first_motion);
        first_motion.addAnimatorListener(new FirstMotionEndListener(this));
        api_init();
        timer_start();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void UpdateApp() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // Set before the flow starts so splash_check won't leave the screen meanwhile,
                    // and reset if the flow can't be launched.
                    updating = true;
                    appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, REQUEST_CODE_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    updating = false;
                }
            }
        });
    }

    public boolean is_vpn_on() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Only the first VPN network found counts: it is reported as outside VPN unless this
            // app's own V2Ray service is running.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return !V2RayServiceManager.INSTANCE.isRunnig(this);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void vpn_check(Init init) {
        // Only acts when the config's check_vpn is "on" and another VPN is up.
        if (!init.getConfig().getCheckVpn().equals("on") || !is_vpn_on()) {
            return;
        }
        // The dialog can't be cancelled, so its only way out is closing the app.
        stop_for_vpn = true;
        new MaterialAlertDialogBuilder(this).setMessage(init.getMessage().getCheckVpn())
                .setCancelable(false)
                .setPositiveButton("Close App", (dialog, which) -> finish())
                .show();
    }

}
