// Plain stand-in for Google Mobile Ads' AdListener (the SDK is not served here): no-op callbacks for banner and native loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }
}
