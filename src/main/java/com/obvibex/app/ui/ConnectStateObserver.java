/*
 * Reacts to each change in the connection's running state by storing it in shared storage and
 * switching the main screen between its connected and disconnected looks. When running, it either
 * starts a real ping test of the current server, if a tick is pending, or shows the looping
 * checked animation, enables the test control and shows the boost button. When stopped, it hides
 * boost, plays the off animation, greys the connect button and disables the test control.
 */
package com.obvibex.app.ui;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.obvibex.app.R;

class ConnectStateObserver implements Observer<Boolean> {
        final Main main;
        ConnectStateObserver(Main main){
            this.main=main;
        }
        @Override
        public void onChanged(@Nullable Boolean isRunning) {
            main.check_is_show_ads();
            main.storage.is_connected = isRunning;

            Log.d(main.TAG,"State Connect Change to "+isRunning);

            // Expects a non-null value, since the Boolean is unboxed here.
            if(isRunning){
                if(main.show_tick){
                    // On the tick path only the ping test starts and the UI is left as it is.
                    main.mainViewModel.testCurrentServerRealPing();
                }
                else{
                    main.hideCircle();
                    main.connectBtn.setAnimation(R.raw.checked);
                    main.connectBtn.setSpeed(0.2F);
                    main.connectBtn.loop(true);
                    main.connectBtn.playAnimation();
                    main.setTestState(main.getString(R.string.connection_connected));
                    main.test.setFocusable(true);
                    main.test.setClickable(true);
                    main.nativeInit(false);

                    main.boost.setVisibility(View.VISIBLE);
                }

            }
            else {

                main.boost.setVisibility(View.GONE);
                main.hideCircle();
                main.connectBtn.setAnimation(R.raw.off);
                main.connectBtn.playAnimation();
                main.connect.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(main.getApplicationContext(), R.color.colorUnselected)));
                main.setTestState(main.getString(R.string.connection_not_connected));
                main.test.setFocusable(false);
                main.test.setClickable(false);
            }

        }
    }
