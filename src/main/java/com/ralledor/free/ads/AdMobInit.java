/*
 * Loads, caches and shows the app's AdMob interstitial, rewarded, rewarded-interstitial, banner
 * and native ads, each gated by its own entry in the "admob" section of the remote config, by the
 * launch count and by a cooldown. Most load methods first ask getTime whether their ad type may
 * run. They then request the ad and park the result in a static field, so one instance can load an
 * ad and another instance can show it later. Show methods read that field, present the ad only
 * while AppOpenManager reports the app in the foreground, and clear the field from the full-screen
 * callbacks so a used ad is not shown twice. When an ad is shown or rewarded, updateTime writes
 * the current epoch second under the ad type's key in the "timers" preferences, which is what
 * getTime's cooldown later compares against.
 */
package com.ralledor.free.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvibex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.ui.vpn.servers.CustomEventListener;
import com.ralledor.free.ui.vpn.servers.ServersFragment;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.AppOpenManager;
import com.ralledor.free.util.Utils;
import com.obvibex.app.service.V2RayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Loaded ads live in static fields shared by all instances, while config and the connected-only
 * flag belong to each instance. An instance made with the no-argument constructor, or one after
 * destroy, has a null config, so methods that read it fail inside their try blocks and skip the
 * ad.
 */
public class AdMobInit {
    /**
     * Receives the string events "rewardOpened", "rewardOK" and "error" from the rewarded paths.
     * Set it through setEventListener before loadRewardAd or showRewardAd, since those paths call
     * it directly.
     */
    private static CustomEventListener mListener;
    /**
     * Loader from the last loadNative call; showNative uses its isLoading state to decide whether
     * to wait for the home native ad.
     */
    private static AdLoader nativeAdLoader;
    /**
     * Interstitial shown at connect time. Null means nothing is ready, and the callbacks set in
     * loadConnectTimeAd reset it to null after dismissal or a failed show.
     */
    public static InterstitialAd connect_time_ad;
    /**
     * Home-screen native ad; a replaced ad is destroyed first, so only one is held at a time.
     */
    private static NativeAd homeNativeAd;
    /**
     * Native ad for the disconnect dialog, filled by loadDisconnectNative and dropped when its
     * video ends or destroyNativeDisconnect runs.
     */
    private static NativeAd disconnectNativeAd;
    private static NativeAd connected_native;
    /**
     * Each banner load creates a fresh AdView and assigns it here.
     */
    private static AdView banner, smart_banner;
    private static AdView connected_banner;
    /**
     * Rewarded ad whose reward records the "premium" timestamp and reports "rewardOK".
     */
    private static RewardedAd rewardAd;
    /**
     * Shared by both rewarded-interstitial flows, so while one flow holds an ad, the other flow's
     * load request is skipped.
     */
    private static RewardedInterstitialAd rewardInAd;
    /**
     * Disconnect interstitial; its callbacks broadcast the connection-state intent carrying the
     * disconnect id.
     */
    public static InterstitialAd disconnect_time_ad;
    public static InterstitialAd proxy_ad;
    public static InterstitialAd exit_connect_time_ad;
    /**
     * Source of each ad type's status, id, even_odd, after, time and skip values, all read under
     * the "admob" section.
     */
    private AppConfig config;
    /**
     * When true, getTime allows ads only while isMyServiceRunning detects a VPN connection.
     */
    private boolean show_when_connected=false;

    /**
     * Reads the connected-only switch from the "app_pref" preferences once, here. Later changes to
     * that preference therefore reach only instances created afterwards.
     */
    public AdMobInit(Context applicationContext) {
        this.config = new AppConfig(applicationContext);
        SharedPreferences pref = applicationContext.getSharedPreferences("app_pref", 0);
        this.show_when_connected = pref.getBoolean("show_when_connected", false);
    }

    /**
     * The field is static, so the listener set here is shared by every instance and replaced by
     * the next call.
     */
    public static void setEventListener(CustomEventListener listener) {
        mListener = listener;
    }

    /**
     * Suits only methods that never touch config, such as showing interstitials or rewarded ads
     * already loaded by another instance.
     */
    public AdMobInit() {
    }

    /**
     * Returns false without sending a request when an ad is already cached or getTime denies the
     * connect_time type. True means only that the request was issued; the ad arrives later through
     * onAdLoaded.
     */
    public boolean loadConnectTimeAd(final Context applicationContext) {
        try {
            if (connect_time_ad != null) return false;
            if(!getTime("connect_time", applicationContext))return false;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(applicationContext,getAdId("connect_time"), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The field is filled only on success, so showConnectAd sees null
                            // until the network response comes back.
                            connect_time_ad = interstitialAd;
                            connect_time_ad.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            // Set the ad reference to null so you don't show the ad a second time.
                                            connect_time_ad = null;

                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            // Set the ad reference to null so you don't show the ad a second time.
                                            connect_time_ad = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Recording the time at show rather than at load
                                            // starts the connect_time cooldown from when the ad
                                            // actually appeared.
                                            updateTime("connect_time", applicationContext);
                                            // Called when fullscreen content is shown.
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                        }


                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing on failure lets the next loadConnectTimeAd call retry
                            // instead of returning false.
                            connect_time_ad = null;
                        }
                    });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the ad has not arrived yet, it gets one more chance after 2000 ms. If it is still
     * missing, or the app has gone to the background, nothing is shown and no further retry
     * follows.
     */
    public void showConnectAd(final Activity act) {
        try {
            if (connect_time_ad != null) {
                // The foreground check keeps the interstitial from being presented while the app
                // is in the background.
                if (AppOpenManager.is_foreground) connect_time_ad.show(act);
            } else {
                // A Handler built with no arguments posts to the calling thread's Looper, so this
                // method has to be called from a thread that has one, normally the main thread.
                new Handler().postDelayed(() -> {
                    if (connect_time_ad != null) {
                        if (AppOpenManager.is_foreground) connect_time_ad.show(act);
                    }
                }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean loadConnectedNative(final Context applicationContext) {
        return false;
    }

    public void show2Native(Activity act, View v) {
    }

    /**
     * Same flow as loadConnectTimeAd under the exit_connect_time config key and field, with a
     * debug log when the ad arrives.
     */
    public boolean loadExitConnectTime(final Context applicationContext) {
        try {
            if (exit_connect_time_ad != null) return false;
            if(!getTime("exit_connect_time", applicationContext))return false;
            AdRequest adRequest = new AdRequest.Builder().build();
            String id = getAdId("exit_connect_time");
            InterstitialAd.load(applicationContext, id, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            exit_connect_time_ad = interstitialAd;
                            Log.d("AdDebug","LOADED");
                            exit_connect_time_ad.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            // Set the ad reference to null so you don't show the ad a second time.
                                            exit_connect_time_ad = null;

                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            // Set the ad reference to null so you don't show the ad a second time.
                                            exit_connect_time_ad = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            updateTime("exit_connect_time", applicationContext);
                                            // Called when fullscreen content is shown.
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                        }


                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            exit_connect_time_ad = null;
                        }
                    });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mirrors showConnectAd for exit_connect_time_ad, including the single 2000 ms retry.
     */
    public void showExitConnectAd(final Activity act) {
        try {
            if (exit_connect_time_ad != null) {
                if (AppOpenManager.is_foreground) exit_connect_time_ad.show(act);
            } else {
                new Handler().postDelayed(() -> {
                    if (exit_connect_time_ad != null) {
                        if (AppOpenManager.is_foreground) exit_connect_time_ad.show(act);
                    }
                }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a rewarded interstitial under the rewardInAd config entry and shows it as soon as it
     * arrives, so the caller has no separate show step. If rewardInAd already holds an ad, no
     * request is made and nothing is shown, yet the method still returns true.
     */
    public boolean loadInRewardAd(Activity act) {
        try {
            boolean show_time=getTime("rewardInAd",act.getApplicationContext());
            if(!show_time)return false;
            String id =getAdId("rewardInAd");
             // The activity is captured by the load callback and used for the show, so it must
             // still be usable when the network response comes back.
             if (rewardInAd == null) {
                 AdRequest adRequest = new AdRequest.Builder().build();
                 RewardedInterstitialAd.load(act.getApplicationContext(), id, adRequest,
                        new RewardedInterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                rewardInAd = null;

                            }

                            @Override
                            public void onAdLoaded(RewardedInterstitialAd ad) {
                                rewardInAd = ad;
                                // Showing directly from onAdLoaded means the ad appears whenever
                                // loading finishes, which can be some time after the call.
                                showRewardInAd(act);

                            }
                        });
            }
             return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same as loadInRewardAd, but gated by and recorded under rewardConnectedAd. On load it hands
     * off to showRewardConnectedAd, whose reward opens the servers list.
     */
    public boolean loadInterRewardAd(Activity act) {
        try {
            boolean show_time=getTime("rewardConnectedAd",act.getApplicationContext());
            if(!show_time)return false;
            String id =getAdId("rewardConnectedAd");
            if (rewardInAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedInterstitialAd.load(act.getApplicationContext(), id, adRequest,
                        new RewardedInterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                rewardInAd = null;

                            }

                            @Override
                            public void onAdLoaded(RewardedInterstitialAd ad) {
                                rewardInAd = ad;
                                showRewardConnectedAd(act);

                            }
                        });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Installs the full-screen callbacks before show, so they are in place for the whole display.
     * On show and on dismissal it records the rewardConnectedAd time. On a failed show it clears
     * the ad and reports "error" to the listener if one is set.
     */
    public void showRewardConnectedAd(Activity act) {
        try {
            if (rewardInAd == null) return;
            rewardInAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            rewardInAd = null;
                            // The time is written at show, at reward and at dismissal; each write
                            // overwrites the last, so the cooldown runs from the latest of these.
                            updateTime("rewardConnectedAd", act.getApplicationContext());

                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                AdError adError) {

                            rewardInAd = null;
                            if (mListener != null) mListener.onEvent("error");

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                           updateTime("rewardConnectedAd", act.getApplicationContext());

                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    });

            // The reward lambda runs only when the user earns the reward, so closing the ad early
            // skips the toast, the timer write and the navigation.
            rewardInAd.show(
                    act,
                    rewardItem -> {
                        Toast.makeText(act.getApplicationContext(), "Bonus: Special servers are open for you!", Toast.LENGTH_SHORT).show();
                        updateTime("rewardConnectedAd", act.getApplicationContext());
                        // Requires act to be a UserInfo activity, because openServersFragment
                        // casts it.
                        openServersFragment(act);



                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same structure as showRewardConnectedAd under the rewardInAd timer key. Its reward only
     * shows a toast and refreshes the timer, with no navigation.
     */
    public void showRewardInAd(Activity act) {
        try {
            if (rewardInAd == null) return;
            rewardInAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            rewardInAd = null;
                            updateTime("rewardInAd", act.getApplicationContext());

                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                AdError adError) {

                            rewardInAd = null;
                            if (mListener != null) mListener.onEvent("error");

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            updateTime("rewardInAd", act.getApplicationContext());

                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    });

            rewardInAd.show(
                    act,
                    rewardItem -> {
                        Toast.makeText(act.getApplicationContext(), "Up to 48 hours, you will enjoy unlimited speed and no restrictions!", Toast.LENGTH_SHORT).show();
                        updateTime("rewardInAd", act.getApplicationContext());



                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Increments UserInfo.navigationDepth before navigating and passes "type" set to "2" in the
     * fragment arguments. The cast means act must be a UserInfo instance.
     */
    private void openServersFragment(Activity act) {
        UserInfo.navigationDepth++;
        Bundle b = new Bundle();
        b.putString("type", "2");
        Fragment sf = new ServersFragment();
        sf.setArguments(b);
        ((UserInfo) act).goTo(sf, false);
    }
    /**
     * Loads a rewarded ad under the "reward" entry and does not show it. It emits "rewardOpened"
     * on success, leaving the show step to whoever handles that event, and "error" on failure. If
     * an ad is already cached, no request is sent, no event fires and the result is still true.
     */
    public boolean loadRewardAd(final Context applicationContext) {
        try {
            boolean show_time=getTime("reward",applicationContext);
            if(!show_time)return false;
            String id = getAdId("reward");
            if (rewardAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(applicationContext,id, adRequest,
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                rewardAd = ad;
                                mListener.onEvent("rewardOpened");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                rewardAd = null;
                                mListener.onEvent("error");
                            }


                        });

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns silently when no rewarded ad is cached. The reward callback records the "premium"
     * timestamp and sends "rewardOK". A failed show clears the ad and sends "error", and dismissal
     * just clears it, so a new load is needed before the next show.
     */
    public void showRewardAd(final Activity activity) {
        try {
            if (rewardAd == null) return;
            rewardAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            rewardAd = null;

                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                AdError adError) {

                            rewardAd = null;
                            mListener.onEvent("error");

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {


                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    });

            rewardAd.show(
                    activity,
                    rewardItem -> {
                        updateTime("premium", activity.getApplicationContext());
                        mListener.onEvent("rewardOK");
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new standard-size banner AdView on each call and starts its request right away;
     * showBanner attaches it later. Returns false when getTime denies the banner type or no id is
     * configured.
     */
    public boolean loadBanner(final Context applicationContext) {
        try {
            if(!getTime("banner", applicationContext))return false;
            String id =getAdId("banner");
            if (id == null) return false;
            banner = new AdView(applicationContext);
            banner.setAdUnitId(id);
            banner.setAdSize(AdSize.BANNER);
            // LinearLayout params match the R.id.Ads container that showBanner adds the view to.
            banner.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            banner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {

                    super.onAdClicked();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            banner.loadAd(adRequest);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Re-checks the banner status flag at show time, so turning the flag off keeps an already
     * loaded banner from being attached. v must contain a LinearLayout with id Ads.
     */
    public void showBanner(View v) {
        try {
            if (!config.getBoolean("admob", "banner", "status")) return;
            if (banner == null) return;
            // A View can have only one parent, and addView throws if it already has one. The
            // banner is therefore detached from the previous screen before it is added here.
            if (banner.getParent() != null)
                ((ViewGroup) banner.getParent()).removeView(banner);
            LinearLayout adContainer = v.findViewById(R.id.Ads);
            adContainer.addView(banner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same construction as loadBanner, reading the "banner" gate and id, but it stores into
     * connected_banner, so both banners can exist at once.
     */
    public boolean loadConnectedBanner(final Context applicationContext) {
            try {
                if(!getTime("banner", applicationContext))return false;
                String id =getAdId("banner");
                if (id == null) return false;
                connected_banner = new AdView(applicationContext);
                connected_banner.setAdUnitId(id);
                connected_banner.setAdSize(AdSize.BANNER);
                connected_banner.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                connected_banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {

                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {

                        super.onAdClicked();
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();

                connected_banner.loadAd(adRequest);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Applies the banner status flag and then detaches connected_banner from any parent it
         * had.
         */
        public void showConnectedBanner (View v){
            try {
                if (!config.getBoolean("admob", "banner", "status")) return;
                if (connected_banner == null) return;
                if (connected_banner.getParent() != null)
                    ((ViewGroup) connected_banner.getParent()).removeView(connected_banner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Unlike most loaders, this checks only the status flag and not getTime, so no launch parity,
     * minimum count or cooldown applies, and it records no time. Returns true once the UI work is
     * handed off, before the ad loads.
     */
    public boolean showSmartConnectBanner(Activity activity, Context applicationContext, View view) {
        try {
            if (!config.getBoolean("admob", "smart_connect_banner", "status")) return false;
            String id = getAdId("smart_connect_banner");
            if (id == null) return false;
            smart_banner = new AdView(applicationContext);
            smart_banner.setAdUnitId(id);
            smart_banner.setAdSize(AdSize.BANNER);
            // runOnUiThread runs the layout params, the load request and the attachment to
            // R.id.Ads at once when already on the UI thread, and otherwise posts them to it.
            activity.runOnUiThread(() -> {
                smart_banner.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));


                AdRequest adRequest = new AdRequest.Builder().build();

                smart_banner.loadAd(adRequest);
                if (smart_banner.getParent() != null)
                    ((ViewGroup) smart_banner.getParent()).removeView(smart_banner);
                LinearLayout adContainer = view.findViewById(R.id.Ads);
                adContainer.addView(smart_banner);
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

        /**
         * Destroying releases the AdView's SDK resources; nulling the field lets a later
         * showSmartConnectBanner start from a fresh view.
         */
        public void destroySmartBanner () {
            if (smart_banner == null) return;
            smart_banner.destroy();
            smart_banner = null;
        }

      /**
       * Releases the cached disconnect ad, so the next loadDisconnectNative requests a new one
       * instead of reusing it.
       */
      public void destroyNativeDisconnect() {
            if(disconnectNativeAd==null)return;
            disconnectNativeAd.destroy();
            disconnectNativeAd=null;
      }


        /**
         * Starts an asynchronous native load for the home screen and returns true once the request
         * is sent. The ad is only stored here; showNative renders it. Any exception returns false
         * without logging.
         */
        public boolean loadNative ( final Context applicationContext){
            try {
                if (!getTime("native", applicationContext)) return false;

                String id = getAdId("native");
                AdLoader.Builder builder = new AdLoader.Builder(applicationContext, id);

                builder.forNativeAd(
                        nativeAd -> {
                            // When AppOpenManager.destroyed is set, the arriving ad is destroyed
                            // at once rather than stored, so no field holds it.
                            if(AppOpenManager.destroyed){
                                nativeAd.destroy();
                                return;
                            }
                           // A native ad must be destroyed once it is no longer used. The previous
                           // home ad is released before the field is overwritten, so repeated
                           // loads keep only one live ad.
                           if(homeNativeAd!=null)homeNativeAd.destroy();
                            homeNativeAd = nativeAd;
                        });
                // Video starts muted, and the AdChoices icon goes in the top-left corner of the ad
                // view.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build();
                builder.withNativeAdOptions(adOptions);
                // Load failures are ignored, so homeNativeAd keeps any ad it already had and
                // showNative's later checks find nothing new.
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {



                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                }).build();
                // Kept so showNative can tell whether this request is still in flight.
                nativeAdLoader = adLoader;
                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
                return true;

            }catch (Exception e){
                return false;
            }
        }

        /**
         * Renders the cached home native ad into view. While the loader is still working, it also
         * schedules up to three later checks with delays of 1500, 1500 and 3000; each check is
         * scheduled only from inside the previous one, and only if the ad is still missing. After
         * scheduling it still falls through, so an ad from an earlier load is shown at once.
         */
        public void showNative ( Activity activity, View view){

            Context context = activity.getApplicationContext();
            try {
                if (activity.getApplicationContext() == null) return;
                // Without a loader, no load has been started since creation or destroy, so there
                // is nothing to wait for or show.
                if (nativeAdLoader == null) return;
                if (nativeAdLoader.isLoading()) {
                    if (context == null) return;

                    // Poll a few times while the loader is still busy
                    Utils.setTimeout(() -> {

                        if (homeNativeAd != null) {
                            populateHomeNative(view, context);
                        } else {

                            Utils.setTimeout(() -> {
                                if (context == null) return;
                                if (homeNativeAd != null) {
                                    populateHomeNative(view, context);
                                } else {
                                    Utils.setTimeout(() -> {
                                        if (context == null) return;
                                        if (homeNativeAd != null)
                                            populateHomeNative(view, context);
                                    }, 3000);
                                }
                            }, 1500);
                        }
                    }, 1500);
                }
                // This check covers both a finished load and a still-running one that has an older
                // ad cached.
                if (homeNativeAd == null) return;
                populateHomeNative(view, context);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }


        /**
         * Inflates ad_home_native, whose root must be a NativeAdView, binds the cached ad's assets
         * and swaps the result into the fl_adplaceholder frame of v. Returns without change when
         * there is no ad or no context.
         */
        private void populateHomeNative
        (View
        v, Context
        mContext)
        {
        if (homeNativeAd == null) return;

        if (mContext == null) return;
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = v.findViewById(R.id.fl_adplaceholder);
        final NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_home_native, null);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The media height is capped at 175 dp converted to pixels with rounding. At
                // density 2.0 that is 175*2.0+0.5 = 350.5, truncated to 350 px; at 2.75 it is
                // 481.25+0.5 = 481.75, giving 481.
                final float scale = mContext.getResources().getDisplayMetrics().density;
                int pixels = (int) (175 * scale + 0.5f);

                // Image media keeps its aspect ratio under the cap through adjustViewBounds and
                // maxHeight. Video and other children get a fixed height of exactly that many
                // pixels.
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                    imageView.setMaxHeight(pixels);
                } else {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    layoutParams.height = pixels;
                    child.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        // The asset views are registered on the NativeAdView before setNativeAd, so the SDK can
        // attach its click and impression tracking to them.
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(homeNativeAd.getHeadline());
        adView.getMediaView().setMediaContent(homeNativeAd.getMediaContent());

        // A missing call to action leaves an INVISIBLE button that still takes space, while a
        // missing icon below is GONE and collapses.
        if (homeNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(homeNativeAd.getCallToAction());
        }
        if (homeNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    homeNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (homeNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(homeNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(homeNativeAd);
        VideoController vc = homeNativeAd.getMediaContent().getVideoController();

        // The lifecycle callback is attached only when the media holds video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {


                    super.onVideoEnd();
                }
            });
        }
        // Clearing the frame first keeps a single ad in the placeholder even when showNative's
        // checks call this more than once.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        // The native cooldown is measured from this rendering, not from the load.
        updateTime("native", mContext);
    }


        /**
         * Builds the disconnect dialog's native ad view from disconnectNativeAd into
         * R.id.place_holder, then hides the progress bar and enables the confirm button. Any
         * exception, including a null disconnectNativeAd at its first use, lands in the catch
         * block, which also hides the bar and enables the button, so a failed render does not
         * leave it disabled.
         */
        private void populateDisconnectNative
        (ProgressBar
        progressBar,View
        v,Context
        context){
        try {
            // The progress bar stays visible while the views are built and is hidden again at the
            // end of both the normal and the error path.
            progressBar.setVisibility(View.VISIBLE);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = v.findViewById(R.id.place_holder);
        final NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_disconnect_native, null);
        MediaView mediaView = adView.findViewById(R.id.ad_media_disconnect);
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Same 175 dp cap as the home ad; at density 3.0 it gives 175*3.0+0.5 = 525.5,
                // truncated to 525 px.
                final float scale = context.getResources().getDisplayMetrics().density;
                int pixels = (int) (175 * scale + 0.5f);

                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                    imageView.setMaxHeight(pixels);
                } else {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    layoutParams.height = pixels;
                    child.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline_disconnect));
        adView.getMediaView().setMediaContent(disconnectNativeAd.getMediaContent());
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action_disconnect));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon_disconnect));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser_disconnect));

        ((TextView) adView.getHeadlineView()).setText(disconnectNativeAd.getHeadline());

        if (disconnectNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(disconnectNativeAd.getCallToAction());
        }
        if (disconnectNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    disconnectNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (disconnectNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(disconnectNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        mediaView.setVisibility(View.VISIBLE);

        adView.setNativeAd(disconnectNativeAd);
        VideoController vc = disconnectNativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                // When the video ends, the ad is destroyed and the field cleared, so the next
                // loadDisconnectNative requests a fresh ad instead of reusing this one.
                @Override
                public void onVideoEnd() {

                    if(disconnectNativeAd==null)return;
                    disconnectNativeAd.destroy();
                    disconnectNativeAd=null;
                    super.onVideoEnd();
                }
            });
        }
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        updateTime("disconnect_native", context);
        progressBar.setVisibility(View.GONE);
        // The confirm button is enabled here as soon as the ad is on screen, which can be before
        // the skip countdown in loadDisconnectNative finishes.
        Button confirmButton = v.findViewById(R.id.disconnect_confirm);
        confirmButton.setEnabled(true);
        confirmButton.setActivated(true);
    }catch (Exception e){
          progressBar.setVisibility(View.GONE);
          Button confirmButton=v.findViewById(R.id.disconnect_confirm);
          confirmButton.setEnabled(true);
          confirmButton.setActivated(true);
        }
    }

        /**
         * Disables the confirm button, starts a countdown that re-enables it after the configured
         * skip seconds, and then renders the cached disconnect ad or loads a new one. The button
         * is unlocked by whichever comes first: the countdown finishing, the ad being rendered, a
         * load failure or an exception. v must contain progressBar3, disconnect_confirm and
         * place_holder.
         */
        public void loadDisconnectNative (View v, Context context){
        ProgressBar progressBar=v.findViewById(R.id.progressBar3);
        Button confirmButton = v.findViewById(R.id.disconnect_confirm);
        confirmButton.setActivated(false);
        confirmButton.setEnabled(false);
        try {
            int skip=config.getInt("admob", "disconnect_native", "skip");
            // A single-element array lets the anonymous timer change the count, which it could not
            // do to a captured local.
            int[] secondsLeft = {skip};
            // Re-enable the disconnect button once the skip delay has passed
            CountDownTimer countDownTimer=new CountDownTimer(skip*1000, 1000L) {
                @Override
                public void onTick(long l) {
                    try {
                        secondsLeft[0]--;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFinish() {
                    try {
                        confirmButton.setEnabled(true);
                        confirmButton.setActivated(true);
                        progressBar.setVisibility(View.GONE);
                    }catch (Exception e){
                        confirmButton.setEnabled(true);
                        confirmButton.setActivated(true);
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            };
            // The timer starts before any gating, so the button unlocks after the skip delay even
            // when the ad is disabled or not yet due.
            countDownTimer.start();
            Boolean state=config.getBoolean("admob", "disconnect_native", "status");
            String id = getAdId("disconnect_native");
            AdLoader.Builder builder = new AdLoader.Builder(context, id);


                 // When getTime or the status flag rejects the ad, the method returns with the
                 // button still disabled and leaves the countdown to unlock it.
                 if (!getTime("disconnect_native", context)) {
                     return;
                 }
                 if(!state)return;
                 // A cached ad from an earlier call is rendered directly, and no request is sent.
                 // Otherwise the loader renders the new ad as soon as it arrives.
                 if (disconnectNativeAd == null) {
                     builder.forNativeAd(nativeAd -> {
                         Log.d("AdDebug", "OK");
                         if(AppOpenManager.destroyed){
                             nativeAd.destroy();
                             return;
                         }
                         // Releases any ad stored in the meantime before keeping the new one.
                         if(disconnectNativeAd!=null)disconnectNativeAd.destroy();
                         disconnectNativeAd=nativeAd;
                         populateDisconnectNative(progressBar, v, context);


                     });
                     VideoOptions videoOptions = new VideoOptions.Builder()
                             .setStartMuted(true)
                             .build();
                     NativeAdOptions adOptions = new NativeAdOptions.Builder()
                             .setVideoOptions(videoOptions)
                             .build();
                     builder.withNativeAdOptions(adOptions);
                 }else {
                     populateDisconnectNative(progressBar, v, context);
                     return;
                 }
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        confirmButton.setEnabled(true);
                        confirmButton.setActivated(true);
                        Log.d("AdDebug native","" + loadAdError.toString());
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }


                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            confirmButton.setEnabled(true);
            confirmButton.setActivated(true);
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Requests the disconnect interstitial. Its dismiss and show-failure callbacks each broadcast
     * a "connectionState" intent with type -150 and the disconnect_id passed to this call. A load
     * failure only clears the field and sends nothing; showDisconnectInterAd broadcasts when it
     * finds no ad.
     */
    public boolean loadDisconnectInterAd (final Context
    applicationContext, int disconnect_id
        ) {
            try {
                boolean show_time=getTime("disconnect",applicationContext);
                if(!show_time)return false;
                String id =getAdId("disconnect");
                InterstitialAd.load(applicationContext, id, new AdRequest.Builder().build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                disconnect_time_ad = interstitialAd;
                                // Callbacks are attached on load, so they are already in place
                                // when showDisconnectInterAd presents the ad.
                                disconnect_time_ad.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when fullscreen content is dismissed.
                                                // Set the ad reference to null so you don't show the ad a second time.
                                                disconnect_time_ad = null;
                                                // LocalBroadcastManager delivers only within this
                                                // app's process, to receivers registered for the
                                                // "connectionState" action.
                                                Intent intent = new Intent("connectionState");
                                                intent.putExtra("type", -150);
                                                intent.putExtra("disconnect_arg", disconnect_id);
                                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when fullscreen content failed to show.
                                                // Set the ad reference to null so you don't show the ad a second time.
                                                disconnect_time_ad = null;
                                                Intent intent = new Intent("connectionState");
                                                intent.putExtra("type", -150);
                                                intent.putExtra("disconnect_arg", disconnect_id);
                                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                updateTime("disconnect", applicationContext);
                                                Log.d("AdDebug","Showed fullscreen");
                                                // Called when fullscreen content is shown.
                                            }

                                            @Override
                                            public void onAdClicked() {
                                                super.onAdClicked();
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                Log.d("AdDebug","Ad impression");
                                                super.onAdImpression();
                                            }
                                        });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("AdDebug","FAILED LOAD DIS INTER");
                                disconnect_time_ad = null;

                            }
                        });
                return true;
            } catch (Exception e) {
                // If setting up the request throws, no callback will fire for it, so the same
                // broadcast is sent immediately.
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", -150);
                intent.putExtra("disconnect_arg", disconnect_id);
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            }
            return false;
        }

        /**
         * Each branch either shows the ad, whose callbacks send the broadcast later, or sends the
         * "connectionState" broadcast itself with this call's disconnect_id. It does so when the
         * app is in the background, when the ad is still missing after a 1000 ms wait, or when
         * anything throws. The ad's own callbacks use the id given to loadDisconnectInterAd.
         */
        public void showDisconnectInterAd (final Activity act,int disconnect_id){
            try {

                if (disconnect_time_ad != null) {
                    if (AppOpenManager.is_foreground) disconnect_time_ad.show(act);
                    else {
                        Intent intent = new Intent("connectionState");
                        intent.putExtra("type", -150);
                        intent.putExtra("disconnect_arg", disconnect_id);
                        LocalBroadcastManager.getInstance(act.getApplicationContext()).sendBroadcast(intent);
                    }
                } else {
                    // The wait here is 1000 ms, half the delay used by the other show methods.
                    new Handler().postDelayed(() -> {
                        try {
                            if (disconnect_time_ad != null && AppOpenManager.is_foreground) {
                                disconnect_time_ad.show(act);
                            }else {
                                Intent intent = new Intent("connectionState");
                                intent.putExtra("type", -150);
                                intent.putExtra("disconnect_arg", disconnect_id);
                                LocalBroadcastManager.getInstance(act.getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            Intent intent = new Intent("connectionState");
                            intent.putExtra("type", -150);
                            intent.putExtra("disconnect_arg", disconnect_id);
                            LocalBroadcastManager.getInstance(act.getApplicationContext()).sendBroadcast(intent);
                            e.printStackTrace();
                        }
                    }, 1000);

                }
            } catch (Exception e) {
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", -150);
                intent.putExtra("disconnect_arg", disconnect_id);
                LocalBroadcastManager.getInstance(act.getApplicationContext()).sendBroadcast(intent);
                e.printStackTrace();

            }
        }


        /**
         * Same interstitial pattern as the connect ad, under the proxy_connect entry and the
         * proxy_ad field.
         */
        public boolean loadProxyInterAd (final Context applicationContext, Activity act){
            try {
                boolean show_time = getTime("proxy_connect", applicationContext);
                if (!show_time) return false;
                String id = getAdId("proxy_connect");
                InterstitialAd.load(applicationContext, id, new AdRequest.Builder().build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                proxy_ad = interstitialAd;
                                proxy_ad.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                proxy_ad = null;
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                proxy_ad = null;

                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                updateTime("proxy_connect", applicationContext);
                                            }

                                            @Override
                                            public void onAdClicked() {
                                                super.onAdClicked();
                                            }

                                        });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                proxy_ad = null;
                            }
                        });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    /**
     * Shows at once only when the ad exists and the app is in the foreground. Otherwise it waits
     * 2000 ms and retries once, so a ready ad held back only by the background state also gets a
     * second chance.
     */
    public void showProxyInterAd(final Activity act) {
        try {
            if (proxy_ad != null && AppOpenManager.is_foreground) {
                proxy_ad.show(act);
            } else {
                new Handler().postDelayed(() -> {
                    try {
                        if (proxy_ad != null) {
                            if (AppOpenManager.is_foreground) proxy_ad.show(act);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

        /**
         * Stores the current time under the ad type's key in the "timers" preferences. apply
         * writes to disk asynchronously, but the in-memory value is visible to getTime
         * immediately.
         */
        private void updateTime (String type, final Context context){
            try {
                // Dividing by 1000 stores whole seconds, the same unit getTime compares against
                // the configured time.
                long currentTime = System.currentTimeMillis() / 1000;
                SharedPreferences sharedPref = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong(type, currentTime);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    /**
     * Counts the VPN as up when OpenVPNService reports a status equal to "connected", ignoring
     * case, or when the V2Ray service is among the running services.
     */
    private boolean isMyServiceRunning(Context context) {
        if (OpenVPNService.getStatus().equalsIgnoreCase("connected")) return true;
        if (isv2rayRunning(V2RayVpnService.class, context)) return true;
        return false;
    }

    /**
     * Matches by fully qualified class name, asking getRunningServices for up to Integer.MAX_VALUE
     * entries so the list is not cut short.
     */
    private boolean isv2rayRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether an ad type may load or show now, checking in order the status flag, the
     * connected-only rule, launch parity, the minimum launch count and the cooldown. Any
     * exception, for instance from a null config, returns false. With time = 300, a saved 1000 and
     * a now of 1200 give 200 elapsed, so false; at 1300 the 300 s have passed, so true.
     */
    public boolean getTime (String type, final Context context){
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            if (!config.getBoolean("admob", type, "status")) return false;
            // show_when_connected comes from the constructor; when it is set, every ad type is
            // refused while no VPN is detected.
            if (show_when_connected && !isMyServiceRunning(context)) return false;
            // Optionally restrict the ad to even or odd app launches
            int open_counts = sharedPref.getInt("open_counts", 0);
            String even_odd = config.getString("admob", type, "even_odd");
            if (even_odd.equalsIgnoreCase("even")) {
                if (open_counts % 2 != 0) return false;
            } else if (even_odd.equalsIgnoreCase("odd")) {
                if (open_counts % 2 == 0) return false;
            }
            // With "after" = 5, open_counts values 0 to 4 are refused and 5 or more pass.
            if (open_counts < config.getInt("admob", type, "after")) return false;
            int type_time = config.getInt("admob", type, "time");
            Long saved_time = sharedPref.getLong(type, 0);
            // A stored 0 means no time was ever recorded for this type, and a configured time of 0
            // disables the cooldown; either case allows the ad right away.
            if (saved_time == 0 || type_time == 0) return true;
            long nowTime = System.currentTimeMillis() / 1000;
            long elapsedTime = nowTime - saved_time;
            // An elapsed time equal to the setting already passes, for example 300 s after a 300 s
            // cooldown.
            if (elapsedTime >= type_time) return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }


        /**
         * Destroys the native ads and banner views, which hold SDK resources, before dropping the
         * references. It also clears the connect and disconnect interstitials and the rewarded ad.
         * config is nulled too, so getTime on this instance returns false from then on, while the
         * cleared static fields affect every instance.
         */
        public void destroy () {
            try {
                if (homeNativeAd != null) homeNativeAd.destroy();
                if (connected_native != null) connected_native.destroy();
                if (disconnectNativeAd != null) disconnectNativeAd.destroy();
                if (banner != null) banner.destroy();
                if (smart_banner != null) smart_banner.destroy();
                if (connected_banner != null) connected_banner.destroy();
                homeNativeAd = null;
                connected_native = null;
                disconnectNativeAd = null;
                banner = null;
                smart_banner = null;
                connected_banner = null;
                nativeAdLoader = null;
                config = null;
                connect_time_ad = null;
                disconnect_time_ad = null;
                rewardAd = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the ad unit id from the "admob" config and returns null if that throws.
         * loadBanner, loadConnectedBanner and showSmartConnectBanner check for that null before
         * using the id.
         */
        private String getAdId (String ad_name){
            try {
                return this.config.getString("admob", ad_name, "id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


    }
