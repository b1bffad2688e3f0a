/*
 * Ready observer for the "rewarded_interstitial" before-connect type: on "ready" it shows the
 * stored ad with before_ads_closed, which connects once it closes or fails to show, ignores the
 * reward, then drops storage's reference and hides the circle.
 */
package com.obvibex.app.ui;

import androidx.lifecycle.Observer;

class RewardedInterstitialReadyObserver implements Observer<String> {
        final Main main;
        RewardedInterstitialReadyObserver(Main main){this.main=main;}

        @Override
        public void onChanged(String s) {
            if(s.equals("ready")) {
                if (main.storage.rewardedInterstitialAd != null) {
                    main.storage.rewardedInterstitialAd.setFullScreenContentCallback(main.before_ads_closed);
                    main.storage.rewardedInterstitialAd.show(main, rewardItem -> {
                        // Handle the reward.
                    });
                    main.storage.rewardedInterstitialAd = null;
                    main.is_showed = true;
                    main.disconnect_after_shown_ads();
                }
            }

        }
    }
