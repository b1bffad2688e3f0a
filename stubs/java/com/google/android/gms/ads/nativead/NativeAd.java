// Plain stand-in for Google Mobile Ads' NativeAd (the SDK is not served here): a blank native ad (headline "", other assets null, no video).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

public abstract class NativeAd {
    final String adUnitId;
    private final MediaContent mediaContent;

    /** Only for the stand-in AdLoader, which makes the ad; NativeAdView reads the unit id when it displays it. */
    protected NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
        final VideoController videoController = new VideoController();
        this.mediaContent = () -> videoController;
    }

    /**
     * Fixed empty headline and null assets here; the SDK returns the loaded ad's values.
     */
    public String getHeadline() {
        return "";
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
        // Nothing to release.
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
