/*
 * Rewarded-ad observer for the "preferred" before-connect type, with the two other Unshown
 * observers. It shows the stored ad on "ready" only while main.is_showed is false, raising the
 * flag at once so an interstitial or rewarded interstitial that is ready later stays unshown;
 * closing or failing to show goes to before_ads_closed, which connects.
 */
package com.obvibex.app.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardedUnshownFlagFirstObserver implements Observer<String> {
        final Main main;
        RewardedUnshownFlagFirstObserver(Main main){this.main=main;}

        @Override
        public void onChanged(String s) {
            if(s.equals("ready")) {
                if (main.storage.rewardedAd != null && !main.is_showed) {
                    main.storage.rewardedAd.setFullScreenContentCallback(main.before_ads_closed);
                    main.storage.rewardedAd.show(main, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                        }
                    });
                    main.is_showed = true;
                    main.storage.rewardedAd = null;
                    main.disconnect_after_shown_ads();
                }
            }

        }
    }
