package com.obvibex.app.ui;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenAdCallback extends FullScreenContentCallback {

        final Main main;
        FullScreenAdCallback(Main main) {
            this.main=main;

        }


        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.

                main.showCircle();
                Log.d(main.TAG, "onAdShowedFullScreenContent");

        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {

                main.is_show_ads=false;
                main.showCircle();
                Log.d(main.TAG, "onAdFailedToShowFullScreenContent");
                main.storage.rewardedAd = null;

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            // Set the ad reference to null so you don't show the ad a second time.

                main.is_show_ads=false;
                main.showCircle();
                main.storage.rewardedAd = null;
                Log.d(main.TAG, "onAdDismissedFullScreenContent");
                main.storage.RewardedAdInit();

        }
    }
