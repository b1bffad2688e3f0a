package com.obvibex.app.ui;

import android.view.View;

import rx.functions.Action1;

class ProgressTimeoutAction implements Action1<Long> {
    final VpnStartAction outer;
        ProgressTimeoutAction(VpnStartAction outer){this.outer=outer;}
        @Override
        public void call(Long aLong) {

            if(outer.main.circle.getVisibility() == View.VISIBLE){
                outer.main.hideCircle();
            }

        }
    }
