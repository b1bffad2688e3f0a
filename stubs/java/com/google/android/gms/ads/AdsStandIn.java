// Part of the plain Google Mobile Ads stand-ins (not an SDK class; the app never calls it): how the stand-in ads load and show, and the switch that tests use to make loads fail and to see what was shown.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public final class AdsStandIn {
    /** When true, every load reports onAdFailedToLoad with LoadAdError(3, "No fill.", "com.google.android.gms.ads"). */
    public static volatile boolean failLoads;
    /** Each show/display appends "type:adUnitId" (interstitial, rewarded, rewarded_interstitial, app_open, native, banner). */
    public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private AdsStandIn() {
    }

    /** Posts a load's answer to the main looper, as the SDK does: the ad, or a "No fill." error when loads fail. */
    public static void load(Runnable loaded, Consumer<LoadAdError> failed) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) failed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            else loaded.run();
        });
    }

    /** Records a full-screen ad's show and posts its callbacks in the SDK's order; a reward listener gets 1 "coins". */
    public static void show(String record, FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
        shown.add(record);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (callback != null) callback.onAdImpression();
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "coins";
                    }
                });
            }
            // Dismissal follows at once here; the SDK reports it only when the user closes the ad.
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    public static void reset() {
        failLoads = false;
        shown.clear();
    }
}
