package com.ralledor.free.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class LinkManager {

    /** Opens a web link in Chrome, a market link in the Play Store, and a bare package id as its Play Store page. */
    public void open_link(String link, Activity activity) {
        try {
            if (!link.contains(":")) {
                link = "market://details?id=" + link;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (link.startsWith("http") || link.startsWith("googlechrome")) {
                intent.setPackage("com.android.chrome");
            } else if (link.startsWith("market")) {
                intent.setPackage("com.android.vending");
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setPackage(null);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
