package com.obvibex.app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvibex.app.databinding.ActivityBoostBinding;

public class Boost extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityBoostBinding.inflate(getLayoutInflater()).getRoot());
    }
}
