/*
 * Interstitial observer for the "preferred" before-connect type: on "ready" it shows the stored ad
 * only if main.is_showed is still false, so it stays unshown when a rewarded type was ready first;
 * before_ads_closed connects after it closes or fails to show.
 */
package com.obvibex.app.ui;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

class InterstitialUnshownObserver implements Observer<String> {
        final Main main;
        InterstitialUnshownObserver(Main main){this.main=main;}

        @Override
        public void onChanged(@Nullable String s) {
            if(s.equals("ready")) {
                if (main.storage.mInterstitialAd != null && !main.is_showed) {

                    main.storage.mInterstitialAd.setFullScreenContentCallback(main.before_ads_closed);
                    main.storage.mInterstitialAd.show(main);
                    main.storage.mInterstitialAd = null;
                    main.is_showed = true;
                    main.disconnect_after_shown_ads();
                }
            }

        }
    }
