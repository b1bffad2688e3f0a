/*
 * Shows the about-us screen. Creation inflates the layout, makes the toolbar's navigation button
 * trigger back navigation, and renders HTML from Util's api_init message into a TextView.
 */
package com.obvibex.app.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvibex.app.R;
import com.google.android.material.appbar.MaterialToolbar;

public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text = findViewById(R.id.text) ;
        String html = Util.getInstance(AboutUsActivity.this).api_init.getMessage().getAboutus() ;
        // From API 24 the flag-taking fromHtml overload is used; older releases only offer the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(html , Html.FROM_HTML_MODE_COMPACT));
        } else {
            text.setText(Html.fromHtml(html));
        }
    }

    /**
     * Only delegates to the superclass, so toolbar navigation acts like system back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
