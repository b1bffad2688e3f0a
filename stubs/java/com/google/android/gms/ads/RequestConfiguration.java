// Plain stand-in for Google Mobile Ads' RequestConfiguration (the SDK is not served here): an empty configuration built by its Builder.
package com.google.android.gms.ads;

public class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
