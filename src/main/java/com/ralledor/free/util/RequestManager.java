package com.ralledor.free.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class RequestManager {
    private static final String TAG = "RequestManager";

    /** Reports that the config could not be opened. */
    public void fail_to_open(Context context, String message) {
        Log.w(TAG, "fail to open: " + message);
    }

    /** Reports that a popup link was opened. */
    public void urlOpened(Activity activity, AppConfig config, String url) {
        Log.d(TAG, "url opened: " + url);
    }
}
