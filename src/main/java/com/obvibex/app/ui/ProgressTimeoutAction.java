/*
 * Rx timer action that hides Main's progress circle, reached through the given VpnStartAction's
 * main, if the circle is still showing when the timer fires.
 */
package com.obvibex.app.ui;

import android.view.View;

import rx.functions.Action1;

class ProgressTimeoutAction implements Action1<Long> {
    final VpnStartAction startAction;
        ProgressTimeoutAction(VpnStartAction startAction){this.startAction=startAction;}
        @Override
        public void call(Long aLong) {

            if(startAction.main.circle.getVisibility() == View.VISIBLE){
                startAction.main.hideCircle();
            }

        }
    }
