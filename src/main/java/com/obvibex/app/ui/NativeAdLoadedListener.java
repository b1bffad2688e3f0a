/*
 * Receives a native ad loaded by Main.nativeInit and stores it in main.nativeads, also setting
 * nativeLoaded. With selfSet true it inflates ad_view, fills it through populateNativeAdView, puts
 * it in the disconnect dialog's frame and enables the dialog's neutral button as "Disconnect";
 * with selfSet false it only keeps the ad.
 */
package com.obvibex.app.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obvibex.app.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        final Main main;
        private final boolean selfSet;
        NativeAdLoadedListener(Main main, boolean selfSet){this.main=main;
        this.selfSet=selfSet;
        }

        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            main.nativeLoaded = true;
            main.nativeads = nativeAd ;
            Log.d(main.TAG, "Native Ads Loaded");
            if(selfSet){

                NativeAdView adViews = (NativeAdView) main.getLayoutInflater().inflate(R.layout.ad_view, null);
                adViews = main.populateNativeAdView(nativeAd, adViews);
                FrameLayout fram = main.disconnect_layout_view.findViewById(R.id.fram);
                // Clearing first leaves just one ad in the frame if another load finishes.
                fram.removeAllViews();
                fram.addView(adViews);

                if(main.disconnect_Dialog != null){
                    Button n = main.disconnect_Dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    n.setEnabled(true);
                    n.setText("Disconnect");
                }
            }

        }

    }
