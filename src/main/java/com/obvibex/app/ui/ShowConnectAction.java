/*
 * Rx callback that swaps the progress circle for the connect button, hiding the circle and showing
 * the connect view.
 */
package com.obvibex.app.ui;

import android.view.View;

import rx.functions.Action1;

class ShowConnectAction implements Action1<Long> {
        final Main main;
        ShowConnectAction(Main main){
            this.main=main;
        }
        @Override
        public void call(Long aLong) {

            main.circle.setVisibility(View.GONE);
            main.connect.setVisibility(View.VISIBLE);

        }
    }
