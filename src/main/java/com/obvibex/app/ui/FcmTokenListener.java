/*
 * Completion listener for an FCM registration token request that logs the failure with its
 * exception, or logs the token on success.
 */
package com.obvibex.app.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class FcmTokenListener implements OnCompleteListener<String> {
    private final Main main;
    FcmTokenListener(Main main){this.main=main;}

    @Override
    public void onComplete(@NonNull Task<String> task) {

        if (!task.isSuccessful()) {
            Log.d(main.TAG, "Fetching FCM registration token failed", task.getException());
            // Returning early skips getResult, which throws on a failed task.
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();
        Log.d(main.TAG,"Fcm "+token);

    }
}
