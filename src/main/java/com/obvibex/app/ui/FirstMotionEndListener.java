/*
 * Chains the two splash animations: once the first_motion animation ends, the splash_loading
 * animation is made visible, and the adapter's default end handling still runs afterwards.
 */
package com.obvibex.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FirstMotionEndListener extends AnimatorListenerAdapter {
    final SplashScreen splashScreen;

    FirstMotionEndListener(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.splashScreen.splash_loading.setVisibility(View.VISIBLE);
        super.onAnimationEnd(animation);
    }
}
