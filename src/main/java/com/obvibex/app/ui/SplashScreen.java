package com.obvibex.app.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.obvibex.app.api.models.Admob;
import com.obvibex.app.api.models.Ads;
import com.obvibex.app.api.models.Init;
import com.obvibex.app.api.models.ServersItem;
import com.obvibex.app.viewmodel.MainViewModel;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.ump.ConsentInformation;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class SplashScreen extends AppCompatActivity {

    LottieAnimationView splash_loading;
    LottieAnimationView first_motion;
    Context context;
    MainViewModel mainViewModel;
    Application application;
    Util utils = Util.getInstance(this);
    String TAG = "ATRA_DEBUG_SPLASH_SCREEN";
    private ConsentInformation consentInformation;
    boolean adOpenShowed = false;
    SharedPreferences pref;
    boolean api_checked = false;
    boolean timer_ended = false;
    boolean temp_stop = false;
    boolean updating = false;
    boolean gdpr_check = false;
    boolean stop_for_vpn = false;
    int TRY_COUNT = 0;
    private SharedPreferences defaultSharedPreferences;
    private MMKV mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    private MMKV settingsStorage = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
    private static final long COUNTER_TIME = 4;
    AppUpdateManager appUpdateManager;

    static void access$000(SplashScreen screen, Init init) {
        screen.response_checker(init);
    }

    static void access$100(SplashScreen screen) {
        screen.api_init();
    }

    static void access$200(SplashScreen screen, boolean flag) {
        screen.to_main(flag);
    }

    static void access$300(SplashScreen screen) {
        screen.splash_check();
    }

    private void ads_init(Ads ads) {
    }

    private void api_init() {
    }

    private void beforeConnectLoadAdsinit(Ads ads) {
    }

    private void createTimer(long time) {
    }

    private void gdpr_checker(Init init) {
    }

    private void response_checker(Init init) {
    }

    private void servers_init(List<ServersItem> servers) {
    }

    private void showAdOpen() {
    }

    private void splash_check() {
    }

    private void timer_start() {
    }

    private void to_main(boolean flag) {
    }

    private void token_init(Admob admob) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void UpdateApp() {

    }

    public boolean is_vpn_on() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void vpn_check(Init init) {
    }

}
