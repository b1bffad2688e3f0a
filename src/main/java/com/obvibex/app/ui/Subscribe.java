package com.obvibex.app.ui;

import androidx.appcompat.app.AppCompatActivity;

public class Subscribe extends AppCompatActivity {
}
