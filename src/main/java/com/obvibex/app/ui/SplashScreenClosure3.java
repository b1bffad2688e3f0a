package com.obvibex.app.ui;

import com.obvibex.app.AtraApplication;

import rx.functions.Action1;

class SplashScreenClosure3 implements Action1<Long> {
    final SplashScreen splashScreen;

    SplashScreenClosure3(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void call(Long t) {
        splashScreen.timer_ended = true;
        // while the app-open ad is on screen, the splash goes on once it is closed (SplashScreenClosure5)
        if (((AtraApplication) splashScreen.getApplication()).isShowingAd()) {
            return;
        }
        SplashScreen.access$200(splashScreen, true);
    }
}
