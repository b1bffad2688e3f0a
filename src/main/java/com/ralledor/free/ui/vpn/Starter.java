/*
 * Splash activity that waits for "NewAddressFetched" broadcasts from MyApplication. "ok" and
 * "network" end the wait at once, leading to the main flow or an error dialog. "load_banners" sets
 * starter or appopen according to its "from" extra, and check_banners goes on only when both are
 * set and nothing was checked yet. goToMain sends the first launch to Privacy and later launches
 * to UserInfo, counting opens in the "timers" preferences.
 */
package com.ralledor.free.ui.vpn;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralledor.free.ads.AdMobInit;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.Utils;

public class Starter extends AppCompatActivity {
    private boolean checked = false;
    private boolean starter = false;
    private boolean appopen = false;
    private BroadcastReceiver receiver;
    /**
     * Read by MyApplication.send_broadcast. Set true in onStart and never reset in this class.
     */
    public static boolean registered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "open" restarts the app and returns before the receiver or layout is set up. "link"
        // opens the link, then continues the normal splash.
        String type = getIntent().getStringExtra("notf");
        if (type != null) {
            if (type.equalsIgnoreCase("open")) {
                restartApp(getApplicationContext());
                return;
            } else if (type.equalsIgnoreCase("link")) {
                String link = getIntent().getStringExtra("link");
                open_link(link);
            }
        }
        initReceivers();
        setContentView(R.layout.activity_splash_screen);
        loadingAnim();
    }

    /**
     * Starts the launcher activity as a new task, then exits the process so that everything starts
     * again from a new process.
     */
    public void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName mComponentName = mStartActivity.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(mComponentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    @Override
    protected void onStart() {
        // Register to receive messages, once however often the activity starts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("NewAddressFetched"));
        // From here MyApplication's broadcasts have a registered receiver to reach.
        registered = true;
        super.onStart();
    }


    private void loadingAnim() {
        try {
            TextView txt = findViewById(R.id.loadingText);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000); //You can manage the blinking time with this parameter
            anim.setStartOffset(50);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            txt.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A missing "type" extra throws NullPointerException, which the catch turns
                    // into goToMain.
                    if (intent.getStringExtra("type").equalsIgnoreCase("ok")) {
                        checked = true;
                        goToMain();
                    } else if (intent.getStringExtra("type").equalsIgnoreCase("network")) {
                        checked = true;
                        networkUnavailable();
                    } else if (intent.getStringExtra("type").equalsIgnoreCase("load_banners")) {
                        // After a 500 ms delay, "from" = "start" marks the MyApplication signal.
                        // Any other sender marks appopen. check_banners needs both.
                        Utils.setTimeout(() -> {
                            if (intent.getStringExtra("from").equalsIgnoreCase("start")) {
                                starter = true;
                            } else {
                                appopen = true;
                            }
                            check_banners();
                        }, 500);
                    }
                } catch (Exception e) {
                    goToMain();
                }
            }
        };
    }
    /**
     * checked makes the banner step run at most once. It is also set by "ok" and "network", so a
     * later "load_banners" is ignored.
     */
    private void check_banners() {
        try {
            if (appopen && starter && !checked) {
                checked = true;
                AppConfig config = new AppConfig(getApplicationContext());
                String bannerNetwork = config.getSetting("banner");
                Log.d("MEHTI","OK");
                // Only "admob" loads an ad. Any other value goes straight on. A null setting
                // throws in the switch and falls to goToMain.
                switch (bannerNetwork) {
                    case "admob":
                        loadBannerAdmob();
                        break;

                    default:
                        goToMain();
                        break;
                }
            }
        } catch (Exception e) {
            goToMain();
        }
    }


    /**
     * A count of 0 means first launch: it stores 1 and opens Privacy at once. Otherwise it
     * increments, for example 2 to 3, and opens UserInfo after 1500.
     */
    private void goToMain() {
        SharedPreferences timers = getSharedPreferences("timers", 0);
        int open = timers.getInt("open_counts", 0);
        try {
            if (open == 0) {
                timers.edit().putInt("open_counts", 1).apply();
                startActivity(new Intent(Starter.this, Privacy.class));
            } else {
                timers.edit().putInt("open_counts", (open + 1)).apply();
                Utils.setTimeout(() -> {
                    startActivity(new Intent(Starter.this, UserInfo.class));
                }, 1500);

            }
        } catch (Exception ignored) {
            timers.edit().putInt("open_counts", (open + 1)).apply();
            Utils.setTimeout(() -> {
                startActivity(new Intent(Starter.this, UserInfo.class));
            }, 1500);
        }
    }

    /**
     * Tries a native ad first and a banner only if the native ad did not load. If either loaded,
     * it waits the "banner_load_time" setting before leaving.
     */
    private void loadBannerAdmob() {
        try {
            AppConfig appConfig = new AppConfig(getApplicationContext());
            AdMobInit adMobInit = new AdMobInit(getApplicationContext());

            boolean native_ = adMobInit.loadNative(getApplicationContext());
            boolean banner_ = false;
            if (!native_) {
                banner_ = adMobInit.loadBanner(getApplicationContext());
            }

            if (native_ || banner_) {
                Utils.setTimeout(() -> {
                    goToMain();
                }, appConfig.getSettingInt("banner_load_time"));
            } else {
                goToMain();
            }
        } catch (Exception e) {
            goToMain();
        }
    }

    /**
     * The only button kills this process, so the app cannot go on without a network.
     */
    private void networkUnavailable() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        alertDialog.setTitle("Internet Error");
        alertDialog.setMessage("Please check your internet connection.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Exit",
                (dialog, which) -> {
                    dialog.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * http and googlechrome links are pinned to a browser package, and market links to the store
     * package. NEW_TASK is added because this runs before the splash layout.
     */
    private void open_link(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (url.startsWith("http") || url.startsWith("googlechrome")) {
                intent.setPackage("com.android.chrome");
            } else if (url.startsWith("market")) {

                intent.setPackage("com.android.vending");
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the pinned package cannot handle the intent, the package is cleared and any
                // matching app is tried.
                intent.setPackage(null);
                try {
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
