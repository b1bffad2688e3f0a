/*
 * Rx callback that ignores its Long value and asks Main to disconnect once ads have been shown.
 */
package com.obvibex.app.ui;

import rx.functions.Action1;

class AfterAdsAction implements Action1<Long> {

        final Main main;
        AfterAdsAction(Main main){this.main=main;}

        @Override
        public void call(Long aLong) {

            main.disconnect_after_shown_ads();

        }
    }
