package com.ralledor.free.util;

import android.app.Activity;

public class StoreLauncher {

    /** Opens a link, or a bare package id as its Play Store page. */
    public void open(String link, Activity activity) {
        new LinkManager().open_link(link, activity);
    }
}
