/*
 * Rx callback that hides Main's progress circle when it fires.
 */
package com.obvibex.app.ui;

import android.view.View;

import rx.functions.Action1;

class CircleTimeoutAction implements Action1<Long> {
        final Main main;
        CircleTimeoutAction(Main main){
            this.main=main;
        }
        @Override
        public void call(Long aLong) {

            // The circle is hidden only if it is still visible when the callback runs.
            if(main.circle.getVisibility() == View.VISIBLE){
                main.hideCircle();
            }

        }
    }
