/*
 * Runs a timed "boost" screen. Tapping start begins a CountDownTimer whose length is the config's
 * boost time in seconds. Each 100 ms tick updates the progress bar and the percentage text. On
 * finish, the rocket animation gives way to the speed animation and the home button. The timer is
 * kept in a field so that onDestroy can cancel it, which stops callbacks from touching the views
 * after the screen is gone.
 */
package com.obvibex.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obvibex.app.databinding.ActivityBoostBinding;

public class Boost extends AppCompatActivity {
    ActivityBoostBinding binding;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBoostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.topAppBar.setNavigationOnClickListener(v -> onBackPressed());
        binding.home.setOnClickListener(v -> finish());
        binding.text.setText("Tap to boost your connection");
        binding.progressPercent.setText("0%");
        binding.start.setOnClickListener(v -> boost());
    }

    // runs the boost for config.app_boost_time seconds, then offers the way home
    void boost() {
        // Hiding start prevents a second tap, which would otherwise start a second timer running
        // over the first.
        binding.start.setVisibility(View.GONE);
        binding.rocket.playAnimation();
        binding.text.setText("Boosting ...");
        final long time = Util.getInstance(this).api_init.getConfig().getAppBoostTime() * 1000L;
        timer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is the elapsed share of the total. For example, with 5000 ms total and 3000
                // ms left, the value is (2000*100)/5000 = 40.
                showProgress((int) ((time - millisUntilFinished) * 100 / time));
            }

            @Override
            public void onFinish() {
                showProgress(100);
                binding.rocket.setVisibility(View.GONE);
                binding.speed.setVisibility(View.VISIBLE);
                binding.speed.playAnimation();
                binding.text.setText("Your connection is boosted");
                binding.home.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    void showProgress(int percent) {
        binding.progress.setProgress(percent);
        binding.progressPercent.setText(percent + "%");
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
