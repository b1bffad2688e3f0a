package com.obvibex.app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.obvibex.app.ui.Util;

/** The app's Application: creates the shared state and keeps the app-open ad that the splash screen shows. */
public class AtraApplication extends com.ralledor.free.ui.vpn.MyApplication {
    /**
     * Holds at most one ad. The ad is cleared once it has been shown, so the next loadAd fetches a
     * fresh one.
     */
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    /** Told when the app-open ad is done (shown and closed, failed, or not available). */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        // Given the Application, this creates the shared Util, or replaces it if it was made for
        // another context.
        super.onCreate();
        Util.getInstance(this);
    }

    /** Loads an app-open ad of the given unit, unless one is loaded or loading. */
    public void loadAd(Context context, String adUnitId) {
        // A second call during a load, or while an unshown ad is held, does nothing.
        if (adUnitId == null || isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Only the flag is cleared, so a later loadAd can try again.
                        isLoadingAd = false;
                    }
                });
    }

    /** Whether the app-open ad is on screen (shown and not yet closed). */
    public boolean isShowingAd() {
        return isShowingAd;
    }

    /** Shows the loaded app-open ad; the listener is told when it is closed, or at once when there is none. */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        // A call while the ad is on screen returns without ever telling its listener.
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is dropped whether it was closed or failed to show, and the listener is
                // told in both cases.
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
            }
        });
        // This is set before show(), so AppOpenTimeoutAction sees the ad as on screen and leaves
        // moving on to the listener.
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
