/*
 * Shows the privacy notice. Accepting opens UserInfo and finishes this screen so Back does not
 * return to it. The link opens the configured terms-of-service URL with an ACTION_VIEW intent.
 */
package com.ralledor.free.ui.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralledor.free.util.AppConfig;

public class Privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        Button acceptBtn = findViewById(R.id.accept_btn);
        // finish drops this activity, so Back from UserInfo does not return to the notice.
        acceptBtn.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), UserInfo.class));
            finish();
        });

        final TextView privacy = findViewById(R.id.privacy_link);

        privacy.setOnClickListener(view -> {
            AppConfig config = new AppConfig(getApplicationContext());
            String termsLink = config.getAppString("term_of_services_link");
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(termsLink));
            startActivity(browserIntent);
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
