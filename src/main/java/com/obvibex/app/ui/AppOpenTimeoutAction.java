package com.obvibex.app.ui;

import com.obvibex.app.AtraApplication;

import rx.functions.Action1;

/**
 * Runs when the splash timeout ends. It marks the timer as ended and moves on to the main screen,
 * unless the app-open ad is on screen.
 */
class AppOpenTimeoutAction implements Action1<Long> {
    final SplashScreen splashScreen;

    AppOpenTimeoutAction(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void call(Long t) {
        splashScreen.timer_ended = true;
        // while the app-open ad is on screen, the splash goes on once it is closed (AppOpenAdCompleteListener)
        if (((AtraApplication) splashScreen.getApplication()).isShowingAd()) {
            return;
        }
        splashScreen.to_main(true);
    }
}
