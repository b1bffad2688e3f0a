/*
 * Sends messages between the screens and the V2Ray service as broadcasts. The action chooses which
 * side receives, EXTRA_KEY holds a Constantscore code, and EXTRA_CONTENT holds a Serializable
 * payload.
 */
package com.obvibex.app.util;

import android.content.Context;
import android.content.Intent;

import com.obvibex.app.ui.Constantscore;

import java.io.Serializable;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /** Asks the running V2Ray service to stop. */
    public void stopVService(Context context) {
        // The content is empty because the code alone tells the service what to do.
        sendMsg2Service(context, Constantscore.STOP_V2RAY_REQUEST_KEY, "");
    }

    public void sendMsg2Service(Context context, int key, Serializable content) {
        send(context, Constantscore.ACTION_SERVICE, key, content);
    }

    public void sendMsg2UI(Context context, int key, Serializable content) {
        send(context, Constantscore.ACTION_ACTIVITY, key, content);
    }

    private void send(Context context, String action, int key, Serializable content) {
        Intent intent = new Intent(action);
        // setPackage restricts delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(Constantscore.EXTRA_KEY, key);
        intent.putExtra(Constantscore.EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
    }
}
