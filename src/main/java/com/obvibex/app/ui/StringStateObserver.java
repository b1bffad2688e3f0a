package com.obvibex.app.ui;

import androidx.lifecycle.Observer;

class StringStateObserver implements Observer {

    final Main main;
    StringStateObserver(Main main){this.main=main;}

    public void onChanged(String string) {

    }
    @Override
    public void onChanged(Object o){
        onChanged((String) o);
    }
}
