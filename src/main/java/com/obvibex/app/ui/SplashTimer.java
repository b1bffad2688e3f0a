package com.obvibex.app.ui;

import android.os.CountDownTimer;

import com.obvibex.app.AtraApplication;

/**
 * A countdown whose end calls splash_check; it does nothing on each tick.
 */
class SplashTimer extends CountDownTimer {
    final SplashScreen splashScreen;

    SplashTimer(SplashScreen screen, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.splashScreen = screen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Both branches call splash_check, so the application's type does not change the outcome.
        if (!(this.splashScreen.getApplication() instanceof AtraApplication)) {
            this.splashScreen.splash_check();
            return;
        }
        this.splashScreen.splash_check();
    }

}
