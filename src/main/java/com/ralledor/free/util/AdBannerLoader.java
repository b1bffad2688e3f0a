package com.ralledor.free.util;

import android.content.Context;

import com.ralledor.free.ads.AdMobInit;

/** Loads the home screen's banner and native ads (AdMobInit applies the config's caps). */
public class AdBannerLoader {

    public void loadBanner(Context context, RemoteConfig remoteConfig) {
        new AdMobInit(context.getApplicationContext()).loadBanner(context.getApplicationContext());
    }

    public void loadNative(Context context, RemoteConfig remoteConfig) {
        new AdMobInit(context.getApplicationContext()).loadNative(context.getApplicationContext());
    }
}
