/*
 * Rx callback that starts the V2Ray VPN, first asking Android for VPN permission if the app
 * doesn't have it yet.
 */
package com.obvibex.app.ui;

import android.content.Intent;
import android.net.VpnService;

import com.obvibex.app.service.V2RayServiceManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class VpnStartAction implements Action1<Long> {

        final Main main;
        VpnStartAction(Main main){this.main=main;}

        @Override
        public void call(Long aLong) {


            main.beforeStartV2Ray();
            Intent intent = VpnService.prepare(main);
            // A non-null intent means the user must approve first; the result returns to Main
            // under REQUEST_CODE_VPN_PERMISSION, and no service starts here.
            if (intent != null) {
                main.startActivityForResult(intent, main.REQUEST_CODE_VPN_PERMISSION);
            } else {
                V2RayServiceManager.INSTANCE.startV2Ray(main. getApplicationContext());
                if(Boolean.TRUE.equals(main.mainViewModel.isRunning().getValue())){
                    main.hideCircle();

                }
                // A 15000 ms timer is kept in auto_turn_off_icon and then runs
                // ProgressTimeoutAction on the main thread.
                main. auto_turn_off_icon= Observable.timer(15000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ProgressTimeoutAction(this));

            }
        }
    }
