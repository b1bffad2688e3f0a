/*
 * LiveData string observer holding a Main reference; its onChanged ignores every value.
 */
package com.obvibex.app.ui;

import androidx.lifecycle.Observer;

class StringStateObserver implements Observer<String> {

    final Main main;
    StringStateObserver(Main main){this.main=main;}

    @Override
    public void onChanged(String string) {

    }
}
