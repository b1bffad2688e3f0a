/*
 * Splash screen that shows a pulsing loading text and waits for a local broadcast named
 * "NewAddressFetched", whose "type" extra picks the next step. "ok" moves on at once, "network"
 * shows an exit-only error dialog, and "load_banners" reads the "banner" setting and may try to
 * load ads before moving on. goToMain counts launches in the "timers" preferences: the first
 * launch opens Privacy and sends open_app, and later launches open UserInfo. The receiver is built
 * in onCreate, registered in onStart and unregistered in onDestroy, and the checked flag lets only
 * the first broadcast act.
 */
package com.fast.free.great;

import Pi.uqsHG;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fast.free.ads.AdMobInit;
import com.fast.free.util.AppConfig;
import com.fast.free.util.RequestManager;
import com.fast.free.util.Utils;
import com.obvibex.app.R;

public class Starter extends AppCompatActivity {

    /**
     * Built in initReceivers during onCreate, so it already exists when onStart registers it with
     * LocalBroadcastManager.
     */
    private BroadcastReceiver receiver;
    /**
     * One-shot guard: after the first broadcast is handled, later broadcasts return immediately
     * and cannot start a second navigation.
     */
    private boolean checked = false;
    /**
     * Set to true on every onStart; this class never sets it back to false.
     */
    public static boolean registered = false;

    /**
     * Only the value "admob" leads to an ad load. Any other value goes straight to goToMain, and
     * so does a null setting, because switching on null throws and the catch handles it.
     */
    private void check_banners() {
        try {
            AppConfig config = new AppConfig(getApplicationContext());
            String type = config.getSetting("banner");
            switch (type) {
                case "admob":
                    loadBannerAdmob();
                    break;
                default:
                    goToMain();
                    break;
            }
        } catch (Exception e) {
            goToMain();
        }
    }

    /**
     * Launch counter example: a stored count of 0 becomes 1 and opens Privacy; a stored count of 3
     * becomes 4 and opens UserInfo after 500 ms.
     */
    private void goToMain() {
        SharedPreferences sharedPreferences = getSharedPreferences("timers", Context.MODE_PRIVATE);
        int open_counts = sharedPreferences.getInt("open_counts", 0);

        try {
            if (open_counts == 0) {
                sharedPreferences.edit().putInt("open_counts", 1).apply();
                startActivity(new Intent(this, Privacy.class));

                // The open_app request is sent only on the first launch, after Privacy has been
                // started.
                RequestManager requestManager = new RequestManager();
                AppConfig config = new AppConfig(getApplicationContext());
                requestManager.open_app(getApplicationContext(), config);
            } else {
                sharedPreferences.edit().putInt("open_counts", (open_counts + 1)).apply();
                // The no-argument Handler binds to the current thread's looper, and runOnUiThread
                // makes sure startActivity runs on the main thread.
                new Handler().postDelayed(() -> runOnUiThread(() -> startActivity(new Intent(this, UserInfo.class))), 500);

            }

        } catch (Exception e) {
            // On any failure the count is still increased, and UserInfo opens with no delay.
            sharedPreferences.edit().putInt("open_counts", (open_counts + 1)).apply();
            startActivity(new Intent(this, UserInfo.class));
        }
    }

    private void initReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (checked)
                        return;
                    checked = true;
                    // Matching ignores case. A missing "type" extra throws here, and the catch
                    // then falls back to goToMain.
                    if (intent.getStringExtra("type").equalsIgnoreCase("ok")) {
                        goToMain();
                    } else if (intent.getStringExtra("type").equalsIgnoreCase("network")) {
                        networkUnavailable();
                    } else if (intent.getStringExtra("type").equalsIgnoreCase("load_banners")) {
                        check_banners();
                    }

                } catch (Exception e) {
                    goToMain();
                }
            }
        };

    }

    /**
     * The AdMob native load is tried first; uqsHG.a_5() is consulted only when that returns false.
     * If neither succeeds, the app moves on at once; otherwise it waits for the "banner_load_time"
     * setting before calling goToMain.
     */
    private void loadBannerAdmob() {
        try {
            AppConfig config = new AppConfig(getApplicationContext());

            boolean admob = new AdMobInit(getApplicationContext()).loadNative(getApplicationContext());
            boolean banuru = false;

            if (!admob)
                banuru = uqsHG.a_5();

            if (!admob && !banuru) {
                goToMain();
            } else {
                Utils.setTimeout(() -> goToMain(), config.getSettingInt("banner_load_time"));
            }

        } catch (Exception e) {
            goToMain();
        }
    }

    private void loadingAnim() {
        try {
            TextView loading = findViewById(R.id.loadingText);

            // Fades from transparent to opaque over 1000 ms after a 50 ms offset, then reverses
            // endlessly, so the text pulses about once a second.
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(1000);
            anim.setStartOffset(50);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            loading.startAnimation(anim);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void networkUnavailable() {
        AlertDialog alertDialog = new AlertDialog
                .Builder(this, R.style.AlertDialogCustom)
                .create();
        alertDialog.setTitle("Internet Error");
        alertDialog.setMessage("Please check your internet connection.");

        // The only button ends this app's own process, so the user cannot get past the splash
        // screen once there is a network error.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Exit",
                (dialog, which) -> {
                    dialog.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initReceivers();

        setContentView(R.layout.activity_splash_screen);
        loadingAnim();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Listens only for the "NewAddressFetched" action; the sender sets the "type" extra read
        // in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("NewAddressFetched")
        );
        registered = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
