// Plain stand-in for Google Mobile Ads' MediaContent (the SDK is not served here): the media of a native ad, here only its video controller.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
