package com.obvibex.app.ui;

import androidx.appcompat.app.AppCompatActivity;

public class Contact extends AppCompatActivity {
}
