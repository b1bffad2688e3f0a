// Plain stand-in for Google Mobile Ads' AdRequest (the SDK is not served here): an empty request built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
