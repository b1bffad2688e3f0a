// Plain stand-in for Google Mobile Ads' LoadAdError (the SDK is not served here): the error given to onAdFailedToLoad.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
