package com.obvibex.app.ui;

import rx.functions.Action1;

class SplashScreenClosure3 implements Action1<Long> {
    final SplashScreen splashScreen;

    SplashScreenClosure3(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void call(Long t) {
        splashScreen.timer_ended = true;
        SplashScreen.access$200(splashScreen, true);
    }
}
