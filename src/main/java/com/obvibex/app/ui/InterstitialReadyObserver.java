/*
 * Ready observer for the "interstitial" before-connect type: on "ready" it shows the stored
 * interstitial with before_ads_closed, so closing it starts the connection, then drops storage's
 * reference so it shows once, and hides the circle.
 */
package com.obvibex.app.ui;

import androidx.lifecycle.Observer;

class InterstitialReadyObserver implements Observer<String> {
        final Main main;
        InterstitialReadyObserver(Main main){this.main=main;}

        @Override
        public void onChanged(String s) {
            if(s.equals("ready")){
                if(main.storage.mInterstitialAd!=null) {

                    main.storage.mInterstitialAd.setFullScreenContentCallback(main.before_ads_closed);
                    main.storage.mInterstitialAd.show(main);
                    main.storage.mInterstitialAd=null;
                    main.is_showed = true;
                    main.disconnect_after_shown_ads();
                }
            }

        }
    }
