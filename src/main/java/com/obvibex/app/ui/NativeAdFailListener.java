/*
 * Ad listener for Main's native-ad loads: a failed load is logged and, when a disconnect dialog
 * exists, its neutral button is enabled as "Disconnect", so the user need not wait out the timer.
 */
package com.obvibex.app.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class NativeAdFailListener extends AdListener {
        final Main main;
        NativeAdFailListener(Main main){this.main=main;}

        @Override
        public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError adError) {
            // Handle the failure by logging, altering the UI, and so on.
            Log.d(main.TAG, "Native Ads error " + adError.getMessage());
            if(main.disconnect_Dialog != null){
                Button n = main.disconnect_Dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                n.setEnabled(true);
                n.setText("Disconnect");
            }

        }

    }
