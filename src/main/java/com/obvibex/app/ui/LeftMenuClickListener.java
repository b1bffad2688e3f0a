/*
 * Opens the navigation drawer from the start edge on each menu-button click, then may show an ad
 * picked by the ad config in storage.
 */
package com.obvibex.app.ui;

import android.util.Log;
import android.view.View;

import androidx.core.view.GravityCompat;

class LeftMenuClickListener implements View.OnClickListener {
    final Main main;
    LeftMenuClickListener(Main main){
        this.main=main;
    }
    @Override
    public void onClick(View v) {


        Log.d(main.TAG,"Click On leftMenuBtn !");
        main.drawer.openDrawer(GravityCompat.START);
        String menu_btn_type = main.storage.api_init.getAds().getMenuButtonType();
        // Ads run only when the menu button switch is "on" and the type isn't "off"; an unknown
        // type string matches no branch and shows nothing.
        if (main.storage.api_init.getAds().getMenuButton().equals("on") && !menu_btn_type.equals("off")) {
            if(menu_btn_type.equals("interstitial")) main.adsInterShow();
            if(menu_btn_type.equals("rewarded_interstitial")) main.ShowRewardedInterstitialAd();
            if(menu_btn_type.equals("rewarded")) main.showRewardedVideo();
            // Tries the rewarded interstitial first, then the rewarded ad; with neither loaded it
            // starts loading both and shows nothing this time.
            if(menu_btn_type.equals("rewarded_preferred")) {
                if(main.storage.rewardedInterstitialAd!=null)
                    main.ShowRewardedInterstitialAd();
                else if (main.storage.rewardedAd!=null)
                    main.showRewardedVideo();
                else {
                    main.storage.RewardedInterstitialAdInit();
                    main.storage.RewardedAdInit();

                }
            }
            // Follows the same order but falls back to an interstitial instead of reloading.
            if(menu_btn_type.equals("preferred")) {
                if(main.storage.rewardedInterstitialAd!=null)
                    main.ShowRewardedInterstitialAd();
                else if (main.storage.rewardedAd!=null)
                    main.showRewardedVideo();
                else main.adsInterShow();
            }
        }
    }
}
