/*
 * Dialog button listener whose click does nothing; the Main reference it holds is never read.
 */
package com.obvibex.app.ui;

import android.content.DialogInterface;

class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    final Main main;
    DialogNoOpClickListener(Main main){this.main=main;}
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
