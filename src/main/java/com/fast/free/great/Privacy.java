/*
 * Shows the privacy screen. Accepting opens UserInfo and closes this screen; tapping the privacy
 * link opens the terms URL from config in a viewer app.
 */
package com.fast.free.great;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fast.free.util.AppConfig;
import com.obvibex.app.R;

public class Privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);

        final Button accept = findViewById(R.id.accept_btn);
        accept.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), UserInfo.class);
            startActivity(intent);
            // Removes this screen, so going back from UserInfo does not return here.
            finish();
        });

        TextView privacy_link = findViewById(R.id.privacy_link);
        privacy_link.setOnClickListener(v -> {
            AppConfig appConfig = new AppConfig(getApplicationContext());
            // Reads the URL from config when the link is tapped, not when the screen opens.
            String link = appConfig.getAppString("term_of_services_link");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
