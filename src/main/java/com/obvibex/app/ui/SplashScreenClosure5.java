package com.obvibex.app.ui;

import com.obvibex.app.AtraApplication;

class SplashScreenClosure5 implements AtraApplication.OnShowAdCompleteListener {
    final SplashScreen splashScreen;

    SplashScreenClosure5(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void onShowAdComplete() {
        SplashScreen.access$200(splashScreen, true);
    }
}
