/*
 * Loads and shows AdMob native, banner, interstitial and rewarded ads for a VPN app, keeping each
 * loaded ad in a static field so one call can load it and a later call, even through another
 * instance, can show it. Most loads first pass getTime, which combines per-key settings from
 * AppConfig's "admob" section (status, even_odd, after, time) with an open counter and last-shown
 * timestamps kept in the "timers" preferences; updateTime writes those timestamps when an ad is
 * shown. Load callbacks fill the static fields, and show methods read them, sometimes on a
 * background thread or after a 2-second retry. Full-screen callbacks clear the fields on dismissal
 * or failed show. Results reach other code through the static CustomEventListener and
 * "connectionState" local broadcasts.
 */
package com.fast.free.ads;

import Pi.uqsHG;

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

import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.servers.CustomEventListener;
import com.fast.free.great.vpn.servers.ServersFragment;
import com.fast.free.util.AppConfig;
import com.fast.free.util.AppOpenManager;
import com.obvibex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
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
import com.v2ray.ang.service.V2RayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * The instance holds only the config reader and the show_when_connected flag. Every ad and loader
 * is static, so all instances share them, and destroy on any instance clears the native ads and
 * banners for all of them.
 */
public class AdMobInit {
    /**
     * Supplies every ad unit id and slot setting. It is null after the no-argument constructor and
     * after destroy, so a method that reads it then drops into its catch block: getTime returns
     * false and getAdId returns null.
     */
    private AppConfig config;
    /**
     * Set through setEventListener and shared by all instances. Reward and interstitial callbacks
     * send it "error", "rewardOK" or "rewardOpened", so it must be set before those callbacks can
     * fire.
     */
    private static CustomEventListener mListener;

    /**
     * Assigned by loadNative. showNative returns at once while it is null, so loadNative must have
     * run first.
     */
    private static AdLoader nativeAdLoader;
    /**
     * Filled asynchronously by loadNative's callback and rendered by showNative. Each newly
     * delivered ad destroys the one held here before replacing it.
     */
    private static NativeAd homeNativeAd;
    /**
     * Assigned by loadConnectedNative. show2Native returns early while it is null.
     */
    private static AdLoader connectedAdLoader;
    /**
     * Filled by loadConnectedNative's callback and rendered by show2Native. It is cleared when its
     * video ends, if that callback was registered.
     */
    private static NativeAd connected_native;
    /**
     * loadDisconnectNative renders this ad again instead of requesting a new one while it is
     * non-null. destroyNativeDisconnect or the end of its video clears it.
     */
    private static NativeAd disconnectNativeAd;
    /**
     * Filled by loadRewardAd and presented by showRewardAd. It goes back to null on dismissal or a
     * failed load, and while it is set loadRewardAd requests nothing.
     */
    private static RewardedAd rewardAd;
    /**
     * Shared by loadInterRewardAd and loadInRewardAd. Whichever load fills it first decides which
     * ad is held, and while it is non-null neither method starts another load.
     */
    private static RewardedInterstitialAd rewardInAd;
    /**
     * Each interstitial field below is set on load, then cleared on dismissal, on a failed show or
     * on a failed load. Show methods treat null as "not ready yet".
     */
    private static InterstitialAd proxy_ad;
    /**
     * loadConnectTimeAd refuses to load while this is non-null, so a ready ad is never replaced
     * before it is shown or cleared.
     */
    private static InterstitialAd connect_time_ad;
    /**
     * loadExitConnectTime uses this field as a guard in the same way loadConnectTimeAd uses
     * connect_time_ad.
     */
    private static InterstitialAd exit_connect_time_ad;
    /**
     * When the ad held here is dismissed, a "connectionState" broadcast with type -150 is sent, so
     * the caller can continue after the ad closes.
     */
    private static InterstitialAd disconnect_time_ad;
    /**
     * Rebuilt on every successful loadBanner and attached to the R.id.Ads container by showBanner.
     */
    private static AdView banner;
    /**
     * Built and attached in one step by showSmartConnectBanner, and released by
     * destroySmartBanner.
     */
    private static AdView smart_banner;
    /**
     * Built by loadConnectedBanner and attached to R.id.ConnectedAds by showConnectedBanner.
     */
    private static AdView connected_banner;
    /**
     * When true, getTime rejects every slot unless a VPN tunnel is up (see isMyServiceRunning).
     */
    private boolean show_when_connected = false;

    /**
     * Leaves config null, so gated loads return false and status checks fail into their catch
     * blocks. The destroy methods and setEventListener still work on such an instance.
     */
    public AdMobInit() {
    }

    /**
     * Reads show_when_connected from the "app_pref" preferences once. Later changes to that
     * preference take effect only on a new instance.
     */
    public AdMobInit(Context context) {
        config = new AppConfig(context);
        show_when_connected = context.getSharedPreferences("app_pref", 0).getBoolean("show_when_connected", false);
    }

    /**
     * Destroys the native ads and banners before nulling them, and also drops both loaders, config
     * and two full-screen ads. proxy_ad, exit_connect_time_ad, disconnect_time_ad and rewardInAd
     * are not touched. Because config is nulled, this instance cannot load again afterwards.
     */
    public void destroy() {
        try {
            if (homeNativeAd != null)
                homeNativeAd.destroy();
            if (connected_native != null)
                connected_native.destroy();
            if (disconnectNativeAd != null)
                disconnectNativeAd.destroy();
            if (banner != null)
                banner.destroy();
            if (smart_banner != null)
                smart_banner.destroy();
            if (connected_banner != null)
                connected_banner.destroy();
            // Nulling comes after every destroy call, so an exception from one destroy skips all
            // the nulling below it.
            homeNativeAd = null;
            connected_native = null;
            disconnectNativeAd = null;
            banner = null;
            smart_banner = null;
            connected_banner = null;
            nativeAdLoader = null;
            connectedAdLoader = null;
            config = null;
            connect_time_ad = null;
            rewardAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releasing only this ad forces the next loadDisconnectNative to request a fresh one instead
     * of rendering the cached ad again.
     */
    public void destroyNativeDisconnect() {
        if (disconnectNativeAd == null)
            return;
        disconnectNativeAd.destroy();
        disconnectNativeAd = null;
    }

    /**
     * Destroys and forgets only the smart banner. Its view stays in whatever container it was
     * added to until that container is cleared.
     */
    public void destroySmartBanner() {
        if (smart_banner == null)
            return;
        smart_banner.destroy();
        smart_banner = null;
    }

    /**
     * Looks up the "id" entry for the key in the "admob" section. Any exception, including a null
     * config, yields null, which only the banner methods check before use.
     */
    private String getAdId(String key) {
        try {
            return config.getString("admob", key, "id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only if every check passes, in this order: status on; VPN connected when
     * show_when_connected is set; parity of open_counts; open_counts at least "after"; cooldown
     * elapsed. Example: even_odd "odd", after 2, time 300, open_counts 3, last shown at 1000 s and
     * now 1200 s. Parity and "after" pass, but 200 < 300, so the result is false. Any exception
     * from a lookup returns false.
     */
    public boolean getTime(String key, Context context) {

        try {
            SharedPreferences sp = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            boolean status = config.getBoolean("admob", key, "status");
            if (!status) return false;

            // The VPN test runs only when the flag is set, which avoids the running-service scan
            // otherwise.
            if (show_when_connected && !isMyServiceRunning(context)) {
                return false;
            }

            // open_counts is only read here and defaults to 0. Zero counts as even and passes an
            // "after" of 0.
            int open_counts = sp.getInt("open_counts", 0);
            String even_odd = config.getString("admob", key, "even_odd");
            // Values other than "even" and "odd" skip the parity test entirely. A null value
            // throws and returns false.
            if (even_odd.equalsIgnoreCase("even")) {
                if (open_counts % 2 != 0) return false;
            } else if (even_odd.equalsIgnoreCase("odd")) {
                if (open_counts % 2 == 0) return false;
            }


            if (open_counts < config.getInt("admob", key, "after"))
                return false;

            // Both the configured interval and the stored timestamp are in seconds, which matches
            // the epoch seconds written by updateTime.
            int time = config.getInt("admob", key, "time");
            Long default_time = 0L;
            Long locTime = sp.getLong(key, default_time);

            // A slot never shown (stored 0) or a configured time of 0 means no cooldown, and
            // control falls through to true.
            if (locTime != 0 && time != 0)
                return (System.currentTimeMillis() / 1000) - locTime >= time;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Stores the current epoch seconds under the slot key, which starts that slot's cooldown in
     * getTime. apply updates the in-memory preferences at once and writes to disk later, so an
     * immediate getTime already sees the new value.
     */
    private void updateTime(String key, Context context) {
        try {
            Long tsLong = System.currentTimeMillis() / 1000;
            SharedPreferences sharedPref = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, tsLong);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true once the loader is built and the request is issued. The ad itself arrives later
     * in the forNativeAd callback, so true does not mean homeNativeAd is ready. False means the
     * slot was gated off or setup threw.
     */
    public boolean loadNative(Context context) {
        try {
            boolean status = getTime("native", context);
            if (!status) {
                return false;
            }
            String adId = getAdId("native");
            AdLoader.Builder builder = new AdLoader.Builder(context, adId);
            // Runs when an ad arrives. If AppOpenManager.destroyed is set by then, the ad is
            // destroyed at once and not stored.
            builder.forNativeAd(
                    nativead -> {
                        // If this callback occurs after the activity is destroyed, you must call
                        // destroy and return or you may get a memory leak.
                        if (AppOpenManager.destroyed) {
                            nativead.destroy();
                            return;
                        }

                        // You must call destroy on old ads when you are done with them,
                        // otherwise you will have a memory leak.
                        if (homeNativeAd != null) {
                            homeNativeAd.destroy();
                        }

                        homeNativeAd = nativead;
                    });
            // Video assets begin muted. The same options are used for all three native slots.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);

            // Keeping the loader in a static field lets showNative tell that a load was started. A
            // failed load is ignored, so homeNativeAd keeps its previous value.
            nativeAdLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            }).build();

            AdRequest adRequest = new AdRequest.Builder().build();
            uqsHG.a();
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Same flow as loadNative but for the "connected_native" slot, storing into connected_native
     * for show2Native. Load failures are written to the debug log.
     */
    public boolean loadConnectedNative(Context context) {
        try {

            boolean status = getTime("connected_native", context);
            if (!status) {
                return false;
            }
            String adId = getAdId("connected_native");
            AdLoader.Builder builder = new AdLoader.Builder(context, adId);
            // Rejects ads delivered after AppOpenManager.destroyed is set, and destroys any
            // previous connected ad before replacing it.
            builder.forNativeAd(nativead -> {
                if (AppOpenManager.destroyed) {
                    nativead.destroy();
                    return;
                }
                if (connected_native != null)
                    connected_native.destroy();
                connected_native = nativead;
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // The loader reference is what show2Native checks before waiting for connected_native.
            connectedAdLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.d("RORY FAILED NATIVE AD:", adError.getMessage());
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            }).build();

            AdRequest adRequest = new AdRequest.Builder().build();
            uqsHG.a();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects the view to contain progressBar3, disconnect_confirm and place_holder. The confirm
     * button is re-enabled on every path: slot gated off, load failure, successful render, end of
     * the skip countdown, or any exception. The countdown therefore unlocks it even when no ad
     * arrives.
     */
    public void loadDisconnectNative(View view, Context context) {

        ProgressBar pb = view.findViewById(R.id.progressBar3);
        Button disconnect_confirm = view.findViewById(R.id.disconnect_confirm);
        try {
            AdLoader.Builder builder;

            // Status is read up front so that either a disabled slot or a failed getTime check
            // leads to the early exit below.
            boolean status = config.getBoolean("admob", "disconnect_native", "status");
            String adId = getAdId("disconnect_native");
            builder = new AdLoader.Builder(context, adId);

            // With the slot off or cooling down, the progress bar is hidden and the button is
            // enabled immediately, and no countdown starts.
            if (!getTime("disconnect_native", context) || !status) {
                pb.setVisibility(View.GONE);
                disconnect_confirm.setEnabled(true);
                return;
            }

            // A cached ad from an earlier load is rendered straight away. Otherwise a new load
            // starts and rendering waits for its callback.
            if (disconnectNativeAd == null) {

                // OnLoadedListener implementation.
                builder.forNativeAd(
                        nativead -> {

                            // Destroy the ad if this callback occurs after the activity is destroyed.

                            if (AppOpenManager.destroyed) {
                                nativead.destroy();
                                return;
                            }
                            // You must call destroy on old ads when you are done with them,
                            // otherwise you will have a memory leak.
                            if (disconnectNativeAd != null) {
                                disconnectNativeAd.destroy();
                            }
                            disconnectNativeAd = nativead;
                            // Renders as soon as the ad arrives, which may be before or after the
                            // countdown below has finished.
                            populateDisconnectNative(pb, view, context);
                        });
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withNativeAdOptions(adOptions);
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // On failure only the button is enabled. The progress bar stays visible
                        // until the countdown's onFinish hides it.
                        disconnect_confirm.setEnabled(true);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                }).build();
                AdRequest adRequest = new AdRequest.Builder().build();
                uqsHG.a();
            } else {
                populateDisconnectNative(pb, view, context);
            }


            // The "skip" value is in seconds. Example: skip 5 gives millisInFuture 5000 with a
            // tick each 1000 ms, so onFinish enables the button about 5 s later. skip 0 finishes
            // almost at once. Multiplying two ints limits skip to about 2.1 million seconds before
            // overflow.
            int skip = config.getInt("admob", "disconnect_native", "skip");
            // A one-element array so the anonymous timer can change the count. It is decremented
            // once per tick.
            final int[] sec = {skip};
            long millisInFuture = skip * 1000;
            long countDownInterval = 1000;

            new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        sec[0] -= 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // The catch repeats the same two calls, so the button is enabled even if one
                    // of them throws.
                    try {
                        disconnect_confirm.setEnabled(true);
                        pb.setVisibility(View.GONE);
                    } catch (Exception e) {
                        disconnect_confirm.setEnabled(true);
                        pb.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }.start();


        } catch (Exception e) {
            disconnect_confirm.setEnabled(true);
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Requires disconnectNativeAd to be non-null. A null ad throws at the first asset access and
     * the catch re-enables the button. Inflates ad_disconnect_native, fills the asset views, swaps
     * it into place_holder and records the show time for "disconnect_native".
     */
    private void populateDisconnectNative(ProgressBar pb, View view, Context context) {
        try {
            pb.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout frameLayout = view.findViewById(R.id.place_holder);
            NativeAdView adView = (NativeAdView) inflater
                    .inflate(R.layout.ad_disconnect_native, null);
            MediaView mediaView = adView.findViewById(R.id.ad_media_disconnect);
            // Converts 175 dp to pixels using screen density with rounding. Example: density 2.0
            // gives 175 × 2 + 0.5 = 350.5, truncated to 350 px.
            int height = 175;
            int heightInDp = (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);

            // Caps media children as the SDK adds them. Images keep their aspect ratio up to the
            // cap, and other children, such as a video view, get a fixed height.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {

                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                        imageView.setMaxHeight(heightInDp);
                    } else {
                        ViewGroup.LayoutParams params = child.getLayoutParams();
                        params.height = heightInDp;
                        child.setLayoutParams(params);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            // Asset views must be registered before setNativeAd so the SDK can attach clicks and
            // impressions to them.
            adView.setMediaView(mediaView);

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline_disconnect));
            adView.getMediaView().setMediaContent(disconnectNativeAd.getMediaContent());
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action_disconnect));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon_disconnect));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser_disconnect));
            ((TextView) adView.getHeadlineView()).setText(disconnectNativeAd.getHeadline());
            // A missing call to action is made INVISIBLE, which keeps its layout space. A missing
            // icon is GONE, which collapses it. A missing advertiser is INVISIBLE.
            if (disconnectNativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(disconnectNativeAd.getCallToAction());
            }
            if (disconnectNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(disconnectNativeAd.getIcon().getDrawable());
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
            // When this condition holds, the end of the video destroys the ad and clears the
            // field, so the next loadDisconnectNative requests a new ad instead of re-rendering
            // this one.
            if (uqsHG.a_5()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        if (disconnectNativeAd == null)
                            return;
                        disconnectNativeAd.destroy();
                        disconnectNativeAd = null;
                        super.onVideoEnd();
                    }
                });

            }
            // Clears the placeholder first, so repeated renders replace the earlier ad view
            // instead of stacking under it.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            // The show time is recorded only after the view is attached, so a failed render does
            // not start the cooldown.
            updateTime("disconnect_native", context);
            pb.setVisibility(View.GONE);
            Button disconnect_confirm = view.findViewById(R.id.disconnect_confirm);
            disconnect_confirm.setEnabled(true);

        } catch (Exception e) {
            pb.setVisibility(View.GONE);
            Button disconnect_confirm = view.findViewById(R.id.disconnect_confirm);
            disconnect_confirm.setEnabled(true);
            e.printStackTrace();
        }
    }


    /**
     * Works on a background thread so the waiting below does not block the UI. All view work is
     * posted back through runOnUiThread. It does nothing if loadNative never ran, and it gives up
     * if homeNativeAd is still null after the wait.
     */
    public void showNative(Activity activity, View view) {
        // Uses the application context for inflation and density, while the activity is used only
        // to reach its UI thread.
        Context context = activity.getApplicationContext();
        new Thread(() -> {
            try {
                if (activity.getApplicationContext() == null)
                    return;
                if (nativeAdLoader == null) {
                    return;
                }
                int timeCounter = 0;
                // Waits while the condition holds, for at most 9 sleeps of 2 s, that is 18 s. An
                // interrupted sleep is logged and still counts toward the limit.
                while (uqsHG.a_5() && timeCounter != 9) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeCounter++;
                }
                // Checked both here and again inside the UI runnable, because destroy or the end
                // of a video can clear the field between the two.
                if (homeNativeAd == null)
                    return;
                activity.runOnUiThread(() -> {
                    if (homeNativeAd == null)
                        return;
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FrameLayout frameLayout = view.findViewById(R.id.fl_adplaceholder);
                    NativeAdView adView = (NativeAdView) inflater
                            .inflate(R.layout.ad_home_native, null);
                    MediaView mediaView = adView.findViewById(R.id.ad_media);
                    mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            // 135 dp in pixels; for example density 3.0 gives 135 × 3 + 0.5 =
                            // 405.5, so 405 px.
                            int height = 135;
                            int heightInDp = (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
                            if (child instanceof ImageView) {
                                ImageView imageView = (ImageView) child;
                                imageView.setAdjustViewBounds(true);
                                imageView.setMaxHeight(heightInDp);
                            } else {
                                ViewGroup.LayoutParams params = child.getLayoutParams();
                                params.height = heightInDp;
                                child.setLayoutParams(params);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
                    adView.setMediaView(mediaView);
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                    ((TextView) adView.getHeadlineView()).setText(homeNativeAd.getHeadline());
                    adView.getMediaView().setMediaContent(homeNativeAd.getMediaContent());
                    if (homeNativeAd.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(homeNativeAd.getCallToAction());
                    }
                    if (homeNativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(homeNativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }
                    if (homeNativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(homeNativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }
                    // Registers the view with the ad, after all asset views have been set.
                    adView.setNativeAd(homeNativeAd);
                    VideoController vc = homeNativeAd.getMediaContent().getVideoController();
                    if (uqsHG.a_5()) {
                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                // Frees the home ad once its video finishes. showNative will not
                                // render again until a new load fills the field.
                                homeNativeAd.destroy();
                                homeNativeAd = null;
                                super.onVideoEnd();
                            }
                        });
                    }
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);

                });
                // Runs right after the UI work is posted, so the cooldown starts even if the
                // runnable later returns early because the ad was cleared.
                updateTime("native", context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Gated on the "rewardConnectedAd" key but stores into the shared rewardInAd. When the load
     * succeeds, showRewardConnectedAd runs immediately. It returns true even when no load starts
     * because rewardInAd is already set, and a failed load clears the field without notifying the
     * listener.
     */
    public boolean loadInterRewardAd(Activity activity) {
        try {
            boolean status = getTime("rewardConnectedAd", activity.getApplicationContext());
            if (!status) return false;
            String adUnitId = getAdId("rewardConnectedAd");
            if (rewardInAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                Context context = activity.getApplicationContext();
                // The callback captures the activity so the ad can be shown directly from
                // onAdLoaded.
                RewardedInterstitialAdLoadCallback loadCallback = new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardInAd = ad;
                        showRewardConnectedAd(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardInAd = null;
                    }
                };
                uqsHG.a();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as loadInterRewardAd but gated on the "rewardInAd" key. When loaded it presents through
     * showRewardInAd. On failure it sends "error" to the listener.
     */
    public boolean loadInRewardAd(Activity activity) {
        try {
            boolean status = getTime("rewardInAd", activity.getApplicationContext());
            if (!status) return false;
            String adUnitId = getAdId("rewardInAd");
            if (rewardInAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                Context context = activity.getApplicationContext();
                RewardedInterstitialAdLoadCallback loadCallback = new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardInAd = ad;
                        showRewardInAd(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardInAd = null;
                        mListener.onEvent("error");
                    }
                };
                uqsHG.a();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gated on the "reward" key. A successful load stores rewardAd and sends "rewardOpened" to the
     * listener instead of showing the ad; presenting it is left to showRewardAd. Failure sends
     * "error".
     */
    public boolean loadRewardAd(Context context) {
        try {
            boolean status = getTime("reward", context);
            if (!status) return false;
            String adUnitID = getAdId("reward");
            if (rewardAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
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
                };
                uqsHG.a();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Builds a new BANNER-size AdView each time it passes the gate, replacing the static banner. A
     * null ad unit id returns false before any view is created. The banner is not attached here;
     * showBanner does that.
     */
    public boolean loadBanner(Context context) {
        try {
            boolean status = getTime("banner", context);
            if (!status) return false;
            String adId = getAdId("banner");
            if (adId == null) return false;

            banner = new AdView(context);
            banner.setAdUnitId(adId);
            banner.setAdSize(AdSize.BANNER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            banner.setLayoutParams(lp);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
            // Local alias of the banner just built.
            AdView mAdView = banner;
            AdRequest adRequest = new AdRequest.Builder().build();
            uqsHG.a();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Checks only the "banner" status flag, not the cooldown. The banner is removed from any
     * earlier parent first, because a View can have only one parent and addView would otherwise
     * throw IllegalStateException.
     */
    public void showBanner(View view) {
        try {
            boolean status = config.getBoolean("admob", "banner", "status");
            if (!status) return;
            if (banner == null) return;

            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            LinearLayout adContainer = view.findViewById(R.id.Ads);
            adContainer.addView(banner);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other banners, this one is not gated by getTime, only by status. The AdView is
     * created on the calling thread, while layout and attaching to R.id.Ads are posted to the UI
     * thread. True means the work was posted, not that an ad loaded.
     */
    public boolean showSmartConnectBanner(Activity activity, Context context, View view) {
        try {
            boolean status = config.getBoolean("admob", "smart_connect_banner", "status");
            if (!status) return false;
            String adId = getAdId("smart_connect_banner");
            if (adId == null) return false;

            smart_banner = new AdView(context);
            smart_banner.setAdUnitId(adId);
            smart_banner.setAdSize(AdSize.BANNER);
            activity.runOnUiThread(() -> {
                smart_banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                AdRequest adRequest = new AdRequest.Builder().build();
                uqsHG.a();
                // Detaches the banner from a previous parent before adding it, for the same
                // single-parent rule as in showBanner.
                if (smart_banner.getParent() != null) {
                    ((ViewGroup) smart_banner.getParent()).removeView(smart_banner);
                }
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
     * Presents rewardInAd with callbacks keyed to "rewardInAd". Both showing and dismissal record
     * the time, and dismissal clears the field so a later load can run. A failed show sends
     * "error" but leaves the field set. Earning the reward shows a toast, sends "rewardOK" and
     * opens the premium server list.
     */
    public void showRewardInAd(Activity activity) {
        try {
            if (rewardInAd == null) return;
            rewardInAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    updateTime("rewardInAd", activity.getApplicationContext());
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardInAd = null;
                    updateTime("rewardInAd", activity.getApplicationContext());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mListener.onEvent("error");
                }
            });
            // Records the time again on reward, so the cooldown counts from the moment the reward
            // was earned.
            OnUserEarnedRewardListener rewardListener = reward -> {
                Toast.makeText(activity.getApplicationContext(), "Bonus: Special servers are open for you!", Toast.LENGTH_SHORT).show();
                updateTime("rewardInAd", activity.getApplicationContext());
                mListener.onEvent("rewardOK");
                openServersFragment(activity);
            };
            uqsHG.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showRewardInAd, but keyed to "rewardConnectedAd", and earning the reward sends no
     * "rewardOK" event to the listener.
     */
    public void showRewardConnectedAd(Activity activity) {
        try {
            if (rewardInAd == null) return;
            rewardInAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    updateTime("rewardConnectedAd", activity.getApplicationContext());
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardInAd = null;
                    updateTime("rewardConnectedAd", activity.getApplicationContext());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mListener.onEvent("error");
                }
            });
            OnUserEarnedRewardListener rewardListener = reward -> {
                Toast.makeText(activity.getApplicationContext(), "Bonus: Special servers are open for you!", Toast.LENGTH_SHORT).show();
                updateTime("rewardConnectedAd", activity.getApplicationContext());
                openServersFragment(activity);
            };
            uqsHG.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed show sends "error". Dismissal clears rewardAd. Earning the reward writes a
     * timestamp under "premium" rather than "reward", so this show does not start the "reward"
     * cooldown that loadRewardAd checks.
     */
    public void showRewardAd(Activity activity) {
        try {
            if (rewardAd == null) return;
            rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mListener.onEvent("error");
                }
            });
            OnUserEarnedRewardListener rewardListener = reward -> {
                updateTime("premium", activity.getApplicationContext());
                mListener.onEvent("rewardOK");
            };
            uqsHG.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity must be a UserInfo, or the cast throws ClassCastException inside the reward
     * listener. navigationDepth is incremented before navigating, and the fragment receives type
     * "premium" in its arguments.
     */
    private void openServersFragment(Activity activity) {
        UserInfo.navigationDepth++;
        Bundle bundle = new Bundle();
        bundle.putString("type", "premium");
        Fragment fragment = new ServersFragment();
        fragment.setArguments(bundle);
        ((UserInfo) activity).goTo(fragment, false);
    }

    /**
     * Gated on "proxy_connect". The load callback attaches full-screen callbacks to the ad as soon
     * as it arrives: showing records the time, and dismissal or a failed show clears proxy_ad.
     * Returns true once the request is issued.
     */
    public boolean loadProxyInterAd(Context context, Activity activity) {
        try {
            boolean status = getTime("proxy_connect", context);
            if (!status) return false;
            String adUnitID = getAdId("proxy_connect");
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    proxy_ad = interstitialAd;
                    proxy_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            updateTime("proxy_connect", context);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            proxy_ad = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            proxy_ad = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    proxy_ad = null;
                }
            };
            uqsHG.a();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Acts at once only when an ad is ready and the app is in the foreground. Otherwise it checks
     * once more after 2 s, so a ready ad in the background also gets the delayed retry. new
     * Handler() uses the calling thread's Looper, so this must run on a thread that has one, such
     * as the main thread.
     */
    public void showProxyInterAd(Activity activity) {
        try {
            if (proxy_ad != null && AppOpenManager.is_foreground) {
                uqsHG.a();
            } else {
                new Handler().postDelayed(() -> {
                    try {
                        if (proxy_ad == null)
                            return;
                        if (AppOpenManager.is_foreground) {
                            uqsHG.a();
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
     * Returns false while an ad is already held, so a ready ad is not replaced. Otherwise it
     * follows the same load and callback pattern as loadProxyInterAd under the "connect_time" key.
     */
    public boolean loadConnectTimeAd(Context context) {
        try {
            if (connect_time_ad != null) return false;
            boolean status = getTime("connect_time", context);
            if (!status)
                return false;
            String adUnitID = getAdId("connect_time");

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    connect_time_ad = interstitialAd;
                    connect_time_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            updateTime("connect_time", context);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            connect_time_ad = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            connect_time_ad = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    connect_time_ad = null;
                }
            };
            uqsHG.a();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A ready ad is acted on only if the app is in the foreground, and is not retried otherwise.
     * Only when no ad is ready yet does it check once more after 2 s.
     */
    public void showConnectAd(Activity activity) {
        try {
            if (connect_time_ad != null) {
                if (AppOpenManager.is_foreground) {
                    uqsHG.a();
                }
            } else {
                new Handler().postDelayed(() -> {
                    try {
                        if (connect_time_ad != null) {
                            if (AppOpenManager.is_foreground) {
                                uqsHG.a();
                            }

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
     * Uses the "banner" key for both the gate and the ad unit id, so it shares cooldown settings
     * and unit id with loadBanner while keeping its own AdView in connected_banner.
     */
    public boolean loadConnectedBanner(Context context) {
        try {
            boolean status = getTime("banner", context);
            if (!status) return false;
            String adId = getAdId("banner");
            if (adId == null) return false;
            connected_banner = new AdView(context);
            connected_banner.setAdUnitId(adId);
            connected_banner.setAdSize(AdSize.BANNER);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            connected_banner.setLayoutParams(lp);
            connected_banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
            AdView mAdView = connected_banner;
            AdRequest adRequest = new AdRequest.Builder().build();
            uqsHG.a();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gated on the same "banner" status as showBanner. The banner is detached from any earlier
     * parent before being added to R.id.ConnectedAds.
     */
    public void showConnectedBanner(View view) {
        try {
            boolean status = config.getBoolean("admob", "banner", "status");
            if (!status) return;
            if (connected_banner == null) return;
            if (connected_banner.getParent() != null) {
                ((ViewGroup) connected_banner.getParent()).removeView(connected_banner);
            }
            LinearLayout adContainer = view.findViewById(R.id.ConnectedAds);
            adContainer.addView(connected_banner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated on "disconnect". Dismissal clears the field and sends "connectionState" with type
     * -150. A setup exception sends the same broadcast, so the caller still gets its signal. A
     * gated-off slot returns false with no broadcast.
     */
    public boolean loadDisconnectInterAd(Context context) {
        try {
            boolean status = getTime("disconnect", context);
            if (!status)
                return false;
            String adUnitID = getAdId("disconnect");

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    disconnect_time_ad = interstitialAd;
                    disconnect_time_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            updateTime("disconnect", context);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            disconnect_time_ad = null;
                            // This broadcast tells the listener that the disconnect ad has closed.
                            Intent intent = new Intent("connectionState");
                            intent.putExtra("type", -150);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            disconnect_time_ad = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    disconnect_time_ad = null;
                }
            };
            uqsHG.a();

        } catch (Exception e) {
            Intent intent = new Intent("connectionState");
            intent.putExtra("type", -150);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false while an ad is already held. Otherwise it loads under the "exit_connect_time"
     * key with the same clearing callbacks as the other interstitials.
     */
    public boolean loadExitConnectTime(Context context) {
        try {
            if (exit_connect_time_ad != null) return false;

            boolean status = getTime("exit_connect_time", context);
            if (!status)
                return false;
            String adUnitID = getAdId("exit_connect_time");

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    exit_connect_time_ad = interstitialAd;
                    Log.d("BASIL LOAD EXIT","LOADED");
                    exit_connect_time_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            updateTime("exit_connect_time", context);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            exit_connect_time_ad = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            exit_connect_time_ad = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    exit_connect_time_ad = null;
                }
            };
            uqsHG.a();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Cases: ad ready in the foreground, act now and return, and dismissal sends the broadcast; ad
     * ready in the background, broadcast at once, then recheck after 2 s; no ad, after 2 s act if
     * one has arrived, or else broadcast. Any exception also broadcasts.
     */
    public void showDisconnectInterAd(Activity activity) {
        try {
            if (disconnect_time_ad != null) {
                if (AppOpenManager.is_foreground) {
                    uqsHG.a();
                    return;
                }
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", -150);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            }
            // The delayed check broadcasts only if the ad is still missing. When an ad is present,
            // it returns and relies on the dismissal callback.
            new Handler().postDelayed(() -> {
                try {
                    if (disconnect_time_ad != null) {
                        if (AppOpenManager.is_foreground) {
                            uqsHG.a();
                        }
                        return;
                    }
                    Intent intent = new Intent("connectionState");
                    intent.putExtra("type", -150);
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    Intent intent = new Intent("connectionState");
                    intent.putExtra("type", -150);
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                    e.printStackTrace();
                }
            }, 2000);
        } catch (Exception e) {
            Intent intent = new Intent("connectionState");
            intent.putExtra("type", -150);
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            e.printStackTrace();
        }

    }

    /**
     * Like showConnectAd: a ready ad is acted on only in the foreground and is never retried. With
     * no ad, it checks once after 2 s. No broadcast is sent on any path.
     */
    public void showExitConnectAd(Activity activity) {
        try {
            if (exit_connect_time_ad != null) {
                if (AppOpenManager.is_foreground) {
                    uqsHG.a();
                }
                return;
            }
            new Handler().postDelayed(() -> {
                try {
                    if (exit_connect_time_ad != null) {
                        if (AppOpenManager.is_foreground) {
                            uqsHG.a();
                        }
                        return;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as showNative but for connected_native: it requires connectedAdLoader, waits at
     * most 5 × 2 s = 10 s, and renders into connected_adplaceholder using the ad_home_native
     * layout. The "connected_native" time is recorded once the UI work is posted.
     */
    public void show2Native(Activity activity, View view) {
        Context context = activity.getApplicationContext();
        new Thread(() -> {
            try {
                if (activity.getApplicationContext() == null)
                    return;
                if (connectedAdLoader == null) {
                    return;
                }
                int timeCounter = 0;
                // Waits at most 5 rounds of 2 s while the condition holds. Interrupted sleeps
                // still count.
                while (uqsHG.a_5() && timeCounter != 5) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeCounter++;
                }
                // Checked again inside the UI runnable, because the end of a video or destroy can
                // clear the field in between.
                if (connected_native == null)
                    return;
                activity.runOnUiThread(() -> {
                    if (connected_native == null)
                        return;
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FrameLayout frameLayout = view.findViewById(R.id.connected_adplaceholder);
                    NativeAdView adView = (NativeAdView) inflater
                            .inflate(R.layout.ad_home_native, null);
                    MediaView mediaView = adView.findViewById(R.id.ad_media);
                    mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            int height = 135;
                            int heightInDp = (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);

                            if (child instanceof ImageView) {
                                ImageView imageView = (ImageView) child;
                                imageView.setAdjustViewBounds(true);
                                imageView.setMaxHeight(heightInDp);
                            } else {
                                ViewGroup.LayoutParams params = child.getLayoutParams();
                                params.height = heightInDp;
                                child.setLayoutParams(params);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
                    adView.setMediaView(mediaView);
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(connected_native.getHeadline());

                    adView.getMediaView().setMediaContent(connected_native.getMediaContent());
                    if (connected_native.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(connected_native.getCallToAction());
                    }
                    if (connected_native.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(connected_native.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }
                    if (connected_native.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(connected_native.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }
                    adView.setNativeAd(connected_native);

                    VideoController vc = connected_native.getMediaContent().getVideoController();
                    if (uqsHG.a_5()) {
                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                // Frees the connected ad when its video ends, so it is not
                                // rendered again until the next load.
                                connected_native.destroy();
                                connected_native = null;
                                super.onVideoEnd();
                            }
                        });
                    }
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);

                });
                updateTime("connected_native", context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Counts the VPN as up if OpenVPNService reports "connected", ignoring case, or if
     * V2RayVpnService appears among running services. The OpenVPN check runs first, so the service
     * scan happens only when it fails.
     */
    private boolean isMyServiceRunning(Context context) {
        if (OpenVPNService.getStatus().equalsIgnoreCase("connected"))
            return true;
        if (isv2rayRunning(V2RayVpnService.class, context))
            return true;
        return false;
    }

    /**
     * Scans ActivityManager.getRunningServices and compares fully qualified class names. On newer
     * Android releases that call lists only the calling app's own services.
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
     * Replaces any earlier listener for every instance, because the field is static.
     */
    public static void setEventListener(CustomEventListener eventListener) {
        mListener = eventListener;
    }
}
