/*
 * When the application reports the app-open ad done, this leaves the splash for the next screen
 * and finishes it.
 */
package com.obvibex.app.ui;

import com.obvibex.app.AtraApplication;

class AppOpenAdCompleteListener implements AtraApplication.OnShowAdCompleteListener {
    final SplashScreen splashScreen;

    AppOpenAdCompleteListener(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void onShowAdComplete() {
        splashScreen.to_main(true);
    }
}
