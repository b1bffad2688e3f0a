/*
 * Handles the answer to the API init request started by SplashScreen.api_init. A usable answer
 * with at least one server marks the API as checked, is stored in utils and is handed to
 * response_checker, which drives the rest of the splash. An HTTP error carrying the API's error
 * body is shown in a dialog that can close the app or, when an update is required, also start the
 * update flow. Any other error or network failure falls back to the last answer saved in
 * preferences, or offers a retry. Each retry re-sends the request and shows the loading animation
 * again.
 */
package com.obvibex.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.obvibex.app.api.models.Init;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InitCallback implements Callback<Init> {
    final SplashScreen splashScreen;

    InitCallback(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void onResponse(Call<Init> call, Response<Init> response) {
        Log.d(splashScreen.TAG, "Api Init success " + response.isSuccessful());
        if (response.isSuccessful()) {
            // An answer with no servers is not accepted: api_checked stays false, so splash_check
            // keeps deferring until a retry brings servers.
            if (response.body().getServers().size() < 1) {
                // The dialog is only built while the activity isn't finishing, and either way the
                // method stops here.
                if (!((Activity) splashScreen.context).isFinishing()) {
                    new MaterialAlertDialogBuilder(splashScreen).setPositiveButton("reTry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            splashScreen.api_init();
                            splashScreen.splash_loading.setVisibility(View.VISIBLE);
                        }
                    }).setMessage(response.body().getMessage().getNoServer()).show();
                    return;
                }
                return;
            }
            // api_checked must be set before response_checker runs, because its resume of a
            // deferred splash_check tests this flag.
            splashScreen.api_checked = true;
            splashScreen.utils.api_init = response.body();
            splashScreen.response_checker(response.body());
            return;
        }
        com.obvibex.app.api.models.Error error = null;
        try {
            error = new Gson().fromJson(response.errorBody().charStream(), com.obvibex.app.api.models.Error.class);
        } catch (JsonParseException ignore) {
            // not the API's error answer (e.g. a proxy's HTML page)
        }
        if (error == null) {
            // no error of the API's to show (an empty body, or another page): as when the server can't be reached
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        if (!((Activity) splashScreen.context).isFinishing()) {
            MaterialAlertDialogBuilder build = new MaterialAlertDialogBuilder(splashScreen).setPositiveButton("Close App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    splashScreen.finish();
                }
            }).setMessage(error.getMessage());
            // For an update-required error, a retry button is added and the Play in-app update
            // flow is started alongside the dialog.
            if (error.isUpdateRequired()) {
                build.setNeutralButton("reTry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        splashScreen.api_init();
                        splashScreen.splash_loading.setVisibility(View.VISIBLE);
                    }
                });
                splashScreen.UpdateApp();
            }
            build.show();
        }
    }

    @Override
    public void onFailure(Call<Init> call, Throwable t) {
        // This is the last accepted answer, which response_checker saves under this key; if
        // nothing was saved, only a retry dialog is offered.
        String last_api_data = splashScreen.pref.getString("last_api_response", "");
        if (!last_api_data.equals("")) {
            // A cached answer is used as if it had just arrived, so the splash can go on without
            // the server.
            Init res = new Gson().fromJson(last_api_data, Init.class);
            splashScreen.api_checked = true;
            splashScreen.utils.api_init = res;
            splashScreen.response_checker(res);
        } else if (!((Activity) splashScreen.context).isFinishing()) {
            new MaterialAlertDialogBuilder(splashScreen).setPositiveButton("reTry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    splashScreen.api_init();
                    splashScreen.splash_loading.setVisibility(View.VISIBLE);
                }
            }).setTitle("Server Error !").setMessage("We were unable to connect to the server! Please check your internet connection and try again").show();
        }
    }
}
