/*
 * Rewarded-interstitial observer for the "rewarded_preferred" before-connect type, paired with
 * RewardedUnshownObserver. On "ready" it shows the stored ad only while main.is_showed is false,
 * so whichever of the two types is ready first is the only ad shown; the reward is ignored, and
 * before_ads_closed starts the connection when the ad closes or fails to show.
 */
package com.obvibex.app.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardedInterstitialUnshownFlagFirstObserver implements Observer<String> {
        final Main main;
        RewardedInterstitialUnshownFlagFirstObserver(Main main){this.main=main;}

        @Override
        public void onChanged(String s) {
            if(s.equals("ready")) {
                if (main.storage.rewardedInterstitialAd != null && !main.is_showed) {
                    main.storage.rewardedInterstitialAd.setFullScreenContentCallback(main.before_ads_closed);
                    main.storage.rewardedInterstitialAd.show(main, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                        }
                    });
                    main.is_showed = true;
                    main.storage.rewardedInterstitialAd = null;
                    main.disconnect_after_shown_ads();
                }
            }

        }
    }
