package com.ralledor.free.util;

import android.os.Handler;
import android.os.Looper;

public class Utils {

    /** Runs the task on the main thread after delay milliseconds. */
    public static void setTimeout(Runnable runnable, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }
}
