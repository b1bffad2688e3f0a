package com.ralledor.free.util;

import android.os.Handler;
import android.os.Looper;

public class Timeouts {

    /** Runs runnable on the main thread after delay milliseconds, unless runnable has been set to null by then. */
    public static class TimeoutTask {
        public Runnable runnable;

        public TimeoutTask(Runnable runnable, int delay) {
            this.runnable = runnable;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Runnable task = this.runnable;
                if (task != null) {
                    task.run();
                }
            }, delay);
        }
    }
}
