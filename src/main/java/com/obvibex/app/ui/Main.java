/*
 * Home screen that starts and stops the V2Ray tunnel, wrapping both actions in ads. A connect tap
 * either calls startV2Ray at once or runs before_ads, which loads the configured full-screen ad
 * types and registers the observer classes on MainViewModel's status LiveData; an ad closing or
 * failing, or a load failing before any ad shows, ends in before_ads_end, which removes those
 * observers and connects. A disconnect tap may open a confirm dialog whose button stays disabled
 * until a timer or a native-ad result enables it. The Util instance in storage holds the loaded
 * ads, server config and connection state those classes share.
 */
package com.obvibex.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.obvibex.app.BuildConfig;
import com.obvibex.app.R;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.viewmodel.MainViewModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.tencent.mmkv.MMKV;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class Main extends AppCompatActivity {

    /**
     * Lottie view inside the connect layout; changeButtonIconToConnected loads the looping check
     * animation into it.
     */
    LottieAnimationView connectBtn;
    TextView testText;
    /**
     * Last native ad delivered by NativeAdLoadedListener, kept whether or not it was placed in the
     * disconnect dialog.
     */
    NativeAd nativeads;
    MaterialButton selectserver;
    MaterialButton boost;
    Button leftMenuBtn;
    NavigationView navigationview;
    DrawerLayout drawer;
    LinearLayout test;
    /**
     * Body inflated by ads_disconnect_confirm; NativeAdLoadedListener puts a selfSet native ad
     * into its frame view, so it must exist before such a load finishes.
     */
    View disconnect_layout_view ;
    MainViewModel mainViewModel;
    private Context context;
    private AdView mAdView;
    /**
     * Log tag, also used by the ad callback classes.
     */
    String TAG = "ATRA_DEBUG_MAIN";
    /**
     * Request code for the VpnService consent screen; onActivityResult starts the tunnel only for
     * this code with RESULT_OK.
     */
    int REQUEST_CODE_VPN_PERMISSION = 1001;
    int REQUEST_CODE_PERMISSIONS_POST_NOTIFICATION = 1002;
    Boolean REQUESTED_CODE_PERMISSIONS_POST_NOTIFICATION = false;
    /**
     * Shared ad, config and connection state; onCreate fetches it again and stores this activity
     * in it.
     */
    Util storage = Util.getInstance(this);

    /**
     * The single pending progress-circle timeout; every place that sets it unsubscribes the old
     * one first, so only one can fire.
     */
    Subscription auto_turn_off_icon;
    Subscription observ_dialog;
    Subscription observ_dialog_show;
    Subscription observ_native ;
    /**
     * Wait timer that runs AfterAdsAction when the disconnect dialog's wait ends.
     */
    Subscription observ_dialog_shown ;
    /**
     * Wait timer that enables the dialog's neutral button; check_is_show_ads cancels it when the
     * connection changes.
     */
    Subscription observ_disconnect_btn_shown ;

    Boolean nativeLoaded = false;
    /**
     * connect holds the tap target and icon; circle is the progress view showCircle puts in its
     * place.
     */
    LinearLayout connect;
    LinearLayout circle;

    /**
     * When true, each ping result puts the connected icon back (see setupViewModel).
     */
    boolean show_tick = false;

    /**
     * A cancelled java.util.Timer accepts no further tasks, so every reset cancels it and makes a
     * new one.
     */
    Timer timer = new Timer();
    /**
     * Null until the first disconnect confirm; the callbacks that touch its button check for null
     * first.
     */
    AlertDialog disconnect_Dialog;
    AlertDialog dialog_shown_for_keep;
     /**
      * True once an ad has shown during the current wait; the Unshown observers and the
      * load-failure observer test it, so only one ad shows and a later failure does not connect a
      * second time.
      */
     boolean is_showed = false;
     boolean close=false;
    /**
     * Time of the last back press while disconnected, used for the one-second double-press exit.
     */
    private long pressedTime;

    private boolean force_keep_user=false;
    private boolean banner_is_show = false;
    /**
     * Multi-process MMKV store, so the app_is_foreground and should_reconnect values written here
     * can be read from the app's other processes.
     */
    private MMKV mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);;
    /**
     * True only while the before-connect wait is open; before_ads_end ignores calls once it is
     * false, and FullScreenAdCallback also clears it.
     */
    boolean is_show_ads = false;
    private boolean is_show_ads2 = false;
    private String after_show_ads = null;
    // Set on the before-connect ad (before_ads) as it shows: once it is closed, or cannot show, Main connects
    final FullScreenContentCallback before_ads_closed = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Closing and failing to show both call before_ads_end; its is_show_ads guard lets
            // only the first such call connect.
            before_ads_end();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            before_ads_end();
        }
    };

    @Override
    public void onBackPressed() {
        // While connected, one back press leaves the app without the double-press check.
        if(storage.is_connected){
            finishAffinity();
        }
        else{
            // Example: presses at t and t+600 exit, since t+1000 > t+600; the very first press
            // compares against 0 and only shows the toast.
            if (this.pressedTime + 1000 > System.currentTimeMillis()) {
                finishAffinity();
            } else {
                Toast.makeText(getBaseContext(), "Back again to exit !", Toast.LENGTH_SHORT).show();
            }
            // Recorded after the check, so the next press is timed from this one whether or not
            // the app exited.
            this.pressedTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply the saved language when Persian is one of the built languages
        try{

            // BuildConfig.languages is a comma list, lowercased so "FA" also matches. A saved ""
            // or "fa" gives Persian and anything else English, so in such builds a first run
            // defaults to Persian.
            if (Arrays.asList(BuildConfig.languages.toLowerCase().split(",")).contains("fa")) {
                SharedPreferences prefs = getSharedPreferences("HOME", MODE_PRIVATE);
                String dataLanguage = prefs.getString("language", "");
                Locale locale = null;
                if (dataLanguage.equals(""))
                    locale = new Locale("fa");
                else if (dataLanguage.equals("fa"))
                    locale = new Locale("fa");
                else
                    locale = new Locale("en");
                Resources resources = getResources();
                Configuration config = resources.getConfiguration();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                config.setLocale(locale);
                // Applied before setContentView, so the layout inflates in the chosen locale.
                resources.updateConfiguration(config, displayMetrics);
            }
        }
        catch(Exception e){
            // A failure here is only logged; the activity goes on in its current locale.
            Log.e("LOG",e.getMessage());
        }

        this.context = this;
        setContentView(R.layout.activity_main);
        connectBtn = findViewById(R.id.connectBtn);
        testText = findViewById(R.id.tv_test_state);
        selectserver = findViewById(R.id.select_server);
        boost = findViewById(R.id.boost);
        leftMenuBtn = findViewById(R.id.leftMenuBtn);
        navigationview = findViewById(R.id.Navigate);
        drawer = findViewById(R.id.drawerLayout);
        test = findViewById(R.id.layout_test);
        connect = findViewById(R.id.fab);
        circle = findViewById(R.id.circle);
        // Reuse the view model kept in storage, which outlives a single Main (for example across
        // recreate()), so startListenBroadcast runs only when it is first made.
        mainViewModel = storage.mainViewModel;
        if (mainViewModel == null) {
            mainViewModel = new MainViewModel(getApplication());
            mainViewModel.startListenBroadcast();
            storage.mainViewModel = mainViewModel;
        }
        storage.AdaptorInit();

        // Foreground flag: 1 here and in onStart, 0 in onStop.
        mainStorage.encode("app_is_foreground", 1);
        is_show_ads = false;
        is_show_ads2 = false;
        // Fetched again with this instance and registered as storage's activity, which each
        // recreate() replaces with the new Main.
        storage = Util.getInstance(this);
        storage.activity = this;

        // When connected, disconnect_confirm "on" opens the ad dialog and anything else opens a
        // plain confirm dialog; both stop the tunnel through stopV2rayDialogConfirm.
        connect.setOnClickListener(v -> {
            if (storage.v2RayIsConnected()) {
                if (storage.api_init.getAds().getDisconnectConfirm().equals("on"))
                    ads_disconnect_confirm();
                else
                    stopV2ray();
            } else {
                // connect_button "before_after_connect": the before-connect ad shows first, and the connection starts
                // once it is over (before_ads_end); Connected shows the after one
                if (storage.api_init.getAds().getConnectButton().equals("before_after_connect") && !storage.api_init.getAds().getBeforeConnect().equals("off"))
                    adsViews();
                else
                    startV2Ray();
            }
        });
        // Tapping the status row asks for a real-ping test; the result arrives in the
        // getTestResult observer set up in setupViewModel.
        test.setOnClickListener(v -> mainViewModel.testCurrentServerRealPing());
        selectserver.setOnClickListener(v -> startActivity(new Intent(Main.this, ServerList.class)));
        boost.setOnClickListener(v -> startActivity(new Intent(Main.this, Boost.class)));
        leftMenuBtn.setOnClickListener(new LeftMenuClickListener(this));
        navigationview.setNavigationItemSelectedListener(this::handleMenuItem);
        setupViewModel();
    }

    /**
     * Swaps the connect button for the progress circle and restarts an 8000 ms CircleTimeoutAction
     * on the main thread; startV2Ray later replaces it with a 15000 ms one.
     */
    void showCircle(){
        circle.setVisibility(View.VISIBLE);
        connect.setVisibility(View.GONE);
        if(auto_turn_off_icon!=null){
            auto_turn_off_icon.unsubscribe();
        }
        auto_turn_off_icon= Observable.timer(8000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CircleTimeoutAction(this));

    }
    void changeButtonIconToConnected(){
        hideCircle();
        connectBtn.setAnimation(R.raw.checked);
        connectBtn.setSpeed(0.2f);
        connectBtn.loop(true);
        connectBtn.playAnimation();
        connect.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
        setTestState(getString(R.string.connection_connected));
        test.setFocusable(true);
        test.setClickable(true);
        // selfSet false only fetches an ad into nativeads; nativeInit also calls showCircle, which
        // restarts the timeout.
        nativeInit(false);
        boost.setVisibility(View.VISIBLE);
    }
    /**
     * The pending timeout is cancelled first, so a CircleTimeoutAction from an earlier showCircle
     * cannot fire after this.
     */
    void hideCircle(){
        if(auto_turn_off_icon!=null){
            auto_turn_off_icon.unsubscribe();
        }
        circle.setVisibility(View.GONE);
        connect.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the stored rewarded ad with FullScreenAdCallback, which restores the circle and
     * reloads after the ad closes; with no stored ad it only starts a load and shows nothing now.
     */
    void showRewardedVideo() {

        if(storage.rewardedAd!=null) {
            storage.rewardedAd.setFullScreenContentCallback(new FullScreenAdCallback(this));
            storage.rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    is_showed = true;
                    storage.rewardedAd.setFullScreenContentCallback(null);
                    storage.rewardedAd = null;
                    disconnect_after_shown_ads();

                }
            });

        } else {
            is_showed = false;
            storage.RewardedAdInit();
        }

    }

    /**
     * Rewarded-interstitial counterpart of showRewardedVideo, without a content callback: it hides
     * the circle once the reward is earned, or starts a load when nothing is stored.
     */
    void ShowRewardedInterstitialAd(){
        if (storage.rewardedInterstitialAd != null) {
            storage.rewardedInterstitialAd.show(this, rewardItem -> {
                // Handle the reward.
                is_showed = true;
                disconnect_after_shown_ads();
            });
        } else {
            is_showed = false;
            storage.RewardedInterstitialAdInit();
        }
    }
    /**
     * Writes should_reconnect as the string "true" to the multi-process store before each tunnel
     * start.
     */
    void beforeStartV2Ray(){
        mainStorage.encode("should_reconnect", "true");
    }
    /**
     * Starts the tunnel when it is not already connected and the config is valid. The circle shows
     * first; if VpnService.prepare returns an Intent, the user must grant consent and the start
     * continues in onActivityResult, otherwise the service starts here and the Connected screen
     * opens.
     */
    void startV2Ray(){
        if (storage.v2RayIsConnected()) {
            Toast.makeText(context, R.string.server_is_already_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // An invalid config returns before the circle shows, so no timeout is left pending.
        if (!storage.isValidConfig()) {
            return;
        }
        // start V2Ray
        showCircle();
        // When storage.prepareVpn() is false nothing starts, and the 8000 ms timeout from
        // showCircle stays pending.
        if (storage.prepareVpn()) {
            beforeStartV2Ray();
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE_VPN_PERMISSION);
            } else {
                V2RayServiceManager.INSTANCE.startV2Ray(getApplicationContext());
                startActivity(new Intent(Main.this, Connected.class));
                // If the tunnel already reports running, the circle is hidden; either way a fresh
                // 15000 ms timeout replaces the one showCircle set.
                if(Boolean.TRUE.equals(mainViewModel.isRunning().getValue())){
                hideCircle();
            }
                if(auto_turn_off_icon!=null){
                    auto_turn_off_icon.unsubscribe();
                }
                auto_turn_off_icon= Observable.timer(15000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CircleTimeoutAction(this));
            }
        }
    }

    /**
     * Plain confirm dialog: "Disconnect" sends the stop request and "Cancel" does nothing.
     */
    void stopV2ray(){
            new AlertDialog.Builder(this)
                    .setPositiveButton("Disconnect", this::stopV2rayDialogConfirm)
                    .setNegativeButton("Cancel", Main::stopV2rayDialogCancel)
                    .show();
    }


    @SuppressLint("NonConstantResourceId")
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.use_credit:
                Intent go = new Intent(Main.this, Contact.class);
                startActivity(go);
                break;
            case R.id.go_pro:
                Intent subscribe = new Intent(Main.this,Subscribe.class);
                startActivity(subscribe);
                break;
            case R.id.nav_language: {
                final String dataLanguage;
                // Toggles the saved language when Persian is built in: "fa" becomes English, any
                // other saved value becomes Persian, and an empty value takes the device default.
                // Example: with nothing saved on an English device, "en" is stored and onCreate
                // then applies English.
                if (Arrays.asList(BuildConfig.languages.toLowerCase().split(",")).contains("fa")) {
                    SharedPreferences prefs = this.getSharedPreferences("HOME", Context.MODE_PRIVATE);
                    dataLanguage = prefs.getString("language", "");

                    Locale locale = null;
                    if (TextUtils.isEmpty(dataLanguage))
                        locale = Locale.getDefault();
                    else if (dataLanguage.equals("fa"))
                        locale = new Locale("en");
                    else
                        locale = new Locale("fa");
                    Resources resources = getResources();
                    Configuration config = resources.getConfiguration();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    config.setLocale(locale);
                    resources.updateConfiguration(config, displayMetrics);
                    // onCreate reads this code back after recreate(), which rebuilds the screen in
                    // the new locale.
                    prefs
                            .edit()
                            .putString("language", locale.getLanguage())
                            .apply();
                    recreate();
                }
                else
                    Toast.makeText(this, "Oops !", Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.nav_about: {
                Uri uri;
                Intent intent ;
                // Persian builds open a fixed page; other builds open one whose query carries the
                // dev token, server host and project name from api_init.
                if(Arrays.asList(BuildConfig.languages.toLowerCase().split(",")).contains("fa"))
                    uri = Uri.parse( "https://api.example/app/about.php");
                else
                uri = Uri.parse( "https://api.example/app/about_alter.php?dev=" + storage.api_init.getDev_token()+"&server=" + storage.api_init.getServerHost()+"&project="+storage.api_init.getProject_name());
                intent = new Intent( Intent.ACTION_VIEW, uri );
                startActivity(intent);
                break;
            }
            case R.id.nav_rate: {
                try {
                    // Tries the store app's market scheme first; when no app handles it, the same
                    // listing opens on the web.
                    startActivity(new Intent( Intent.ACTION_VIEW ,Uri.parse( "market://details?id="+ BuildConfig.APPLICATION_ID)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent( Intent.ACTION_VIEW ,Uri.parse( "https://play.google.com/store/apps/details?id="+ BuildConfig.APPLICATION_ID)));
                }
                break;
            }
            case R.id.nav_share: {
                // Plain-text share of the app name and its store listing, offered through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", "Wow, you have found an internet shield that can be used like filtering without spending a dollar.");
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.app_name)+" \n https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
                startActivity(Intent.createChooser(intent, "choose one"));
                break;
            }
            case R.id.nav_privacy: {
                Uri uri;
                Intent intent ;
                // Opens the same two pages as nav_about, under the same rule.
                if(Arrays.asList(BuildConfig.languages.toLowerCase().split(",")).contains("fa"))
                    uri = Uri.parse( "https://api.example/app/about.php");
                else
                    uri = Uri.parse( "https://api.example/app/about_alter.php?dev=" + storage.api_init.getDev_token()+"&server=" + storage.api_init.getServerHost()+"&project="+storage.api_init.getProject_name());
                intent = new Intent( Intent.ACTION_VIEW, uri );
                startActivity(intent);
                break;
            }
        }


        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @SuppressLint("SourceLockedOrientationActivity")
    void nativeInit(boolean selfSet){
        if (storage.api_init.getAds().getNative_status().equals("on") && storage.nativeLoaded) {
            // Neither native listener hides the circle, so it stays until hideCircle is called or
            // showCircle's 8000 ms CircleTimeoutAction runs.
            showCircle();
            AdLoader adLoader = new AdLoader.Builder(Main.this, storage.nativeAdUnit)
                    .forNativeAd(new NativeAdLoadedListener(this, selfSet))
                    .withAdListener(new NativeAdFailListener(this))
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Registers each asset view of the inflated ad_view layout on the NativeAdView, fills them
     * from the ad, then hands the ad over with setNativeAd; the views must be registered before
     * that call.
     */
    NativeAdView populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps a missing asset's space so the layout does not shift; only the icon
            // uses GONE.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
            // A missing call-to-action also hides the icon, but the icon check below runs later
            // and shows it again when the ad has one: no call-to-action plus an icon ends with the
            // icon visible.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Lifecycle callbacks are attached only when the ad carries video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoEndCallback(this));
        }
        return adView;
    }
    /**
     * Picks the disconnect dialog's ad: if the interstitial or native unit or the native status is
     * missing, or the interstitial is "off", a native ad goes into the dialog; otherwise the ad
     * setup runs if needed and a stored full-screen ad is shown.
     */
    void testAdsInitStatus_disconnect_confirm() {
        if(storage.admobInterstitialAdUnit==null|| storage.nativeAdUnit==null||storage.api_init.getAds().getNative_status()==null||storage.api_init.getAds().getAdmob_interstitial_status().equals("off")) {
            showAdsForDisconnectButton();
        }
        else{
            if (!storage.adInit) {
                storage.AdaptorInit();
            }
            setListenerAdsLoadOrShowAds_disconnect_confirm();
        }
    }
    /**
     * Uses only ads already held in storage, in the order rewarded interstitial, rewarded,
     * interstitial; with none stored nothing shows and the button waits for its timer.
     */
    void setListenerAdsLoadOrShowAds_disconnect_confirm() {
        // Reset so each dialog starts with no ad shown.
        is_showed = false;
        if (storage.rewardedInterstitialAd != null) {
            ShowRewardedInterstitialAd_disconnect_confirm();
        } else if (storage.rewardedAd != null) {
            showRewardedVideo_disconnect_confirm();
        } else {
            adsInterShow_disconnect_confirm();
        }
    }
     void restartV2Ray(){
        // stop as the "Disconnect" button does: stopV2ray() only asks for it in a dialog
        storage.sendMsg2Service(Constantscore.STOP_V2RAY_REQUEST_KEY);
        // wait off the UI thread (a sleep there holds back the stop, so startV2Ray() then finds it still connected)
        Observable.timer(4, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VpnStartAction(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the server list (ServerList.itemSelected): the tunnel, when it runs, moves to the selected server
        if (storage.need_restart_v2ray) {
            storage.need_restart_v2ray = false;
            if (storage.v2RayIsConnected()) {
                restartV2Ray();
            }
        }
    }
    /**
     * Shows and drops a stored interstitial without a content callback, then hides the circle;
     * with none stored it does nothing.
     */
    void adsInterShow(){
        if(storage.mInterstitialAd!=null) {
            storage.mInterstitialAd.show(this);
            storage.mInterstitialAd = null;
            is_showed = true;
            disconnect_after_shown_ads();
        }
    }
    /**
     * Binds the screen to MainViewModel: the selected server's remarks fill the status text,
     * ConnectStateObserver receives the running state, and ping results update the icon and text.
     */
    private void setupViewModel(){
        mainViewModel.mutableSelectedServer.observe(this, (server)->{
            StringBuilder text = new StringBuilder(server.getRemarks());

            testText.setText(text.toString());
        });

        mainViewModel.isRunning().observe(this, new ConnectStateObserver(this));

        if(storage.isValidConfig())
            mainViewModel.testCurrentServerRealPing();
        mainViewModel.getTestResult().observe(this, (result)->{
            // A result containing "-1" leaves the status text as it was; the connected icon is
            // restored, paused, only when show_tick is set.
            if(result.contains("-1")){
                if(timer!=null){
                    timer.cancel();
                    timer = new Timer();
                }
                if(show_tick){
                    changeButtonIconToConnected();
                    connectBtn.pauseAnimation();
                }
            }
            else{
                if(timer!=null){
                    timer.cancel();
                    timer = new Timer();
                }
                if(show_tick){
                    hideCircle();
                    changeButtonIconToConnected();
                    connectBtn.playAnimation();
                }
                else {
                    connectBtn.playAnimation();
                }
                // A result with "ms" is appended to the connected label: a result of "120 ms"
                // gives the label, " - ", then "120 ms"; other results show the label with the
                // build_by string and a name.
                if(result.contains("ms")){
                    setTestState(Html.fromHtml(getString(R.string.connection_connected)+" - "+result).toString());

                }
                else {
                    // Html.fromHtml(...).toString() keeps only the text, so the bold markup is
                    // dropped and the name shows plain.
                    setTestState(Html.fromHtml(getString(R.string.connection_connected)+" "+getString(R.string.build_by)+" <b>Alex</b>").toString());
                }
            }

        });
        mainViewModel.testCurrentServerRealPing();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_VPN_PERMISSION&&resultCode == RESULT_OK) {
            V2RayServiceManager.INSTANCE.startV2Ray(getApplicationContext());
            startActivity(new Intent(Main.this, Connected.class));
            if(Boolean.TRUE.equals(mainViewModel.isRunning().getValue()))
            {
                hideCircle();

            }
        }
        else {
            hideCircle();
        }
        if (requestCode == REQUEST_CODE_VPN_PERMISSION &&  resultCode != RESULT_OK)
            Toast.makeText(this,R.string.permission_denied,Toast.LENGTH_LONG).show();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        mainStorage.encode("app_is_foreground", 1);
    }

    @Override
    protected void onStop() {
        mainStorage.encode("app_is_foreground", 0);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer's thread when the screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private static void stopV2rayDialogCancel(DialogInterface dialogInterface, int i){}

    private void startV2RayDialogClick(DialogInterface dialogInterface, int i) {
        startV2Ray();
        dialogInterface.dismiss();
    }
    /**
     * Asks the service to stop through storage and closes the dialog; no UI changes here, as the
     * screen follows the service's state through its observers.
     */
    private void stopV2rayDialogConfirm(DialogInterface dialogInterface, int i) {
        storage.sendMsg2Service(Constantscore.STOP_V2RAY_REQUEST_KEY);

        dialogInterface.dismiss();
    }
    /**
     * Native-ad path for the disconnect dialog: selfSet true puts the loaded ad into the dialog.
     */
    private void showAdsForDisconnectButton() {
        nativeInit(true);
    }

    void setTestState(String content) {
        testText.setText(content);
    }

    private void before_ads(){
        // The ad that ads.before_connect names, through Main's observers (as Connected's after-connect ones): shown at
        // once when loaded, else when it is ready, until the connection state changes (check_is_show_ads). The
        // connection starts once the ad is closed (before_ads_closed), or when its load fails without an ad shown
        is_show_ads = true;
        is_showed = false;
        // "interstitial", "rewarded_interstitial" and "rewarded" each load one type;
        // "rewarded_preferred" loads rewarded interstitial and rewarded; "preferred" loads all
        // three, since both endsWith checks also match it.
        String type = storage.api_init.getAds().getBeforeConnect();
        // Any watched status turning "failed" before an ad shows ends the wait, even while another
        // type is still loading.
        Observer<String> failed = s -> { if (s.equals("failed") && !is_showed) before_ads_end(); };
        if (type.equals("interstitial") || type.equals("preferred")) {
            storage.InterstitialAdInit();
            mainViewModel.getStatus_inter().observe(this, failed);
        }
        if (type.equals("rewarded_interstitial") || type.endsWith("preferred")) {
            storage.RewardedInterstitialAdInit();
            mainViewModel.getStatus_rewinter().observe(this, failed);
        }
        if (type.equals("rewarded") || type.endsWith("preferred")) {
            storage.RewardedAdInit();
            mainViewModel.getStatus_rew().observe(this, failed);
        }
        // One ready observer per type; the Unshown ones used by the two preferred types check
        // is_showed, so the first ad to be ready is the only one shown.
        if (type.equals("interstitial"))
            mainViewModel.getStatus_inter().observe(this, new InterstitialReadyObserver(this));
        if (type.equals("rewarded_interstitial"))
            mainViewModel.getStatus_rewinter().observe(this, new RewardedInterstitialReadyObserver(this));
        if (type.equals("rewarded"))
            mainViewModel.getStatus_rew().observe(this, new RewardedReadyObserver(this));
        if (type.equals("rewarded_preferred")) {
            mainViewModel.getStatus_rew().observe(this, new RewardedUnshownObserver(this));
            mainViewModel.getStatus_rewinter().observe(this, new RewardedInterstitialUnshownFlagFirstObserver(this));
        }
        if (type.equals("preferred")) {
            mainViewModel.getStatus_rew().observe(this, new RewardedUnshownFlagFirstObserver(this));
            mainViewModel.getStatus_rewinter().observe(this, new RewardedInterstitialUnshownObserver(this));
            mainViewModel.getStatus_inter().observe(this, new InterstitialUnshownObserver(this));
        }
    }
    // The wait for the before-connect ad is over: now connect
    void before_ads_end(){
        // is_show_ads is cleared below, so between them dismissal, show failure and load failure
        // start the tunnel only once.
        if(!is_show_ads){
            return;
        }
        // Observers are removed before startV2Ray, so a later status change cannot show another
        // before-connect ad.
        check_is_show_ads();
        startV2Ray();
    }
    private void before_ads2(){

    }
    /**
     * Hides the Lottie icon, shows the circle and resets the timer before opening the
     * before-connect wait.
     */
    private void adsViews(){
        connectBtn.setVisibility(View.GONE);
        showCircle();
        timer.cancel();
        timer = new Timer();
        before_ads();
    }
    private void setupFooterBanner(){

    }
    /**
     * Disconnect-dialog interstitial: shown without a content callback, dropped from storage, and
     * the circle hidden; nothing happens when none is stored.
     */
    private void adsInterShow_disconnect_confirm(){
        if(storage.mInterstitialAd!=null) {
            storage.mInterstitialAd.show(this);
            is_showed = true;
            storage.mInterstitialAd = null;
            disconnect_after_shown_ads();

        }
    }
    /**
     * Shown without a content callback; storage's reference is cleared and the circle hidden only
     * once the reward is earned.
     */
    private void showRewardedVideo_disconnect_confirm() {
        if(storage.rewardedAd!=null) {
            storage.rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    is_showed = true;
                    storage.rewardedAd = null;
                    disconnect_after_shown_ads();

                }
            });

        } else {
            is_showed = false;
            storage.RewardedAdInit();
        }
    }
    /**
     * Like the rewarded version: storage is cleared and the circle hidden only on reward, and a
     * load starts when nothing is stored.
     */
    private void ShowRewardedInterstitialAd_disconnect_confirm(){
        if (storage.rewardedInterstitialAd != null) {
            storage.rewardedInterstitialAd.show(this, rewardItem -> {
                // Handle the reward.
                storage.rewardedInterstitialAd = null;
                is_showed = true;
                disconnect_after_shown_ads();
            });
        } else {
            is_showed = false;
            storage.RewardedInterstitialAdInit();
        }
    }
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        RelativeLayout footer_banner_layout;
        public DownloadImageTask(ImageView bmImage,RelativeLayout footer_banner_layout) {

            this.bmImage = bmImage;
            this.footer_banner_layout = footer_banner_layout;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            footer_banner_layout.setVisibility(View.VISIBLE);
            bmImage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Ends the wait once an ad is up: the pending timeout is cancelled and the connect button
     * comes back.
     */
    void disconnect_after_shown_ads(){
        if(auto_turn_off_icon!=null){
            auto_turn_off_icon.unsubscribe();
        }
        hideCircle();
    }
    /**
     * Disconnect dialog with an ad area. The neutral button starts disabled and is enabled by
     * whichever comes first: the wait timer, a native ad loading into the dialog, or a native ad
     * failing; pressing it stops the tunnel.
     */
    private void ads_disconnect_confirm(){
        disconnect_layout_view = getLayoutInflater().inflate(R.layout.disconnect_layout, null);
        disconnect_Dialog = new AlertDialog.Builder(this)
                .setView(disconnect_layout_view)
                .setNeutralButton("Please Wait ...", this::stopV2rayDialogConfirm)
                .setNegativeButton("Cancel", new DialogNoOpClickListener(this))
                .show();
        // getButton only works once the dialog is shown, so the button is disabled right after
        // show().
        disconnect_Dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
        // The config gives seconds: a wait time of 5 makes both timers fire after 5000 ms.
        long wait = storage.api_init.getConfig().getAdsDisconnectWaitTime() * 1000L;
        observ_disconnect_btn_shown = Observable.timer(wait, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisconnectButtonEnabler(this));
        observ_dialog_shown = Observable.timer(wait, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AfterAdsAction(this));
        // Ads are requested after the timers start, so the wait counts from the dialog's opening.
        testAdsInitStatus_disconnect_confirm();
    }
    void check_is_show_ads(){
        // The connection changed: the disconnect dialog and its wait for ads are over
        if(observ_disconnect_btn_shown!=null){
            observ_disconnect_btn_shown.unsubscribe();
        }
        if(disconnect_Dialog!=null && disconnect_Dialog.isShowing()){
            disconnect_Dialog.dismiss();
        }
        // ...and so is the wait for the before-connect ad (before_ads)
        is_show_ads = false;
        // Removes every observer this activity holds on the three status LiveData, the failure
        // lambda included, so later "ready" or "failed" values do nothing until before_ads
        // registers again.
        mainViewModel.getStatus_inter().removeObservers(this);
        mainViewModel.getStatus_rew().removeObservers(this);
        mainViewModel.getStatus_rewinter().removeObservers(this);
    }
    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the Google-defined inline adaptive banner AdSize.
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
