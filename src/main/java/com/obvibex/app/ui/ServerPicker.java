package com.obvibex.app.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.obvibex.app.viewmodel.ServerListModel;

/** The screen that ServerListAdapter lists servers in and hands the selected one to: ServerList or ServerListActivity. */
public abstract class ServerPicker extends AppCompatActivity {
    public abstract void itemSelected(ServerListModel item);
}
