/*
 * Shows a styled AlertDialog with two buttons. Rate passes the config's "google_play" setting to
 * StoreLauncher, which opens a link or turns a bare package id into its store page. Later only
 * dismisses the dialog.
 */
package com.ralledor.free.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralledor.free.ui.vpn.R;

/** Asks the user to rate the app; rating opens its Play Store page. */
public class ReviewDialog {
    /**
     * This activity supplies the strings, hosts the dialog and starts the store intent.
     */
    private final Activity activity;

    public ReviewDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom).create();
        dialog.setTitle(activity.getString(R.string.review_title));
        dialog.setMessage(activity.getString(R.string.review_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.review_rate),
                (di, i) -> new StoreLauncher().open(RemoteConfig.getSetting("google_play"), activity));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.review_later), (di, i) -> di.dismiss());
        dialog.show();
    }
}
