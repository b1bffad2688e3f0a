/*
 * Rx timer action for Main's disconnect-confirm dialog: when the wait ends it enables the dialog's
 * neutral button and relabels it "Disconnect", doing nothing while no dialog exists.
 */
package com.obvibex.app.ui;

import android.content.DialogInterface;
import android.widget.Button;

import rx.functions.Action1;

class DisconnectButtonEnabler implements Action1<Long> {

        final Main main;
        DisconnectButtonEnabler(Main main){this.main=main;}

        @Override
        public void call(Long aLong) {

            if(main.disconnect_Dialog != null){
                Button n = main.disconnect_Dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                n.setEnabled(true);
                n.setText("Disconnect");
            }

        }
    }
