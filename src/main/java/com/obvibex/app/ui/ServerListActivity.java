/*
 * Lists saved server configs in a swipe-to-refresh list, runs a real-ping test over all of them
 * and updates each row as delay results arrive. When the activity starts, the list is filled after
 * layout from the server tokens, in token order, so a row's index matches its token's index in
 * server_tokens. Ping results arrive as row indexes through the shared view model's update action.
 * Choosing a row stores its server id and closes the screen.
 */
package com.obvibex.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvibex.app.R;
import com.obvibex.app.adapter.ServerListAdapter;
import com.obvibex.app.dto.ServerAffiliationInfo;
import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.app.viewmodel.ServerListModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.murgupluoglu.flagkit.FlagKit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ServerListActivity extends ServerPicker {
    Context con;
    List<ServerListModel> list;
    ServerListAdapter adapter;
    List<String> server_tokens;
    MmkvManager mmkvManager ;
    /**
     * Shared helper taken at construction; its mainViewModel runs the ping tests, and its pref
     * holds the selected server key.
     */
    Util storage  = Util.getInstance(this) ;
    LinearLayout loading;
    String TAG = "ATRA_DEBUG_SERVERLIST";
    SwipeRefreshLayout swipe_server ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this ;
        setContentView(R.layout.activity_serverlist);
        mmkvManager = MmkvManager.INSTANCE ;
        list = new ArrayList<>() ;
        RecyclerView RecyclerViewServerList = findViewById(R.id.RecyclerViewServerList);

        loading = findViewById(R.id.loading) ;
        swipe_server = findViewById(R.id.swipe_server) ;
        adapter = new ServerListAdapter(list,ServerListActivity.this,Util.getInstance(con));
        RecyclerViewServerList.setHasFixedSize(true);
        RecyclerViewServerList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewServerList.setAdapter(adapter);
        // The work is posted to the RecyclerView so it runs after layout. It shows the list and
        // hides the loading view once every token is decoded.
        RecyclerViewServerList.post(new Runnable() {
            @Override
            public void run() {
                server_tokens = mmkvManager.decodeServerList() ;
                for(int i=0;i<server_tokens.size();i++){
                    ServerConfig config  = mmkvManager.decodeServerConfig(server_tokens.get(i)) ;
                    // Each row starts with the fixed delay 123456789L until listenerPing replaces
                    // it with the measured delay.
                    list.add(new ServerListModel(config.getName(), FlagKit.INSTANCE.getResId(con,config.getFlag()),server_tokens.get(i),123456789L,config.getStatus()));
                }
                adapter.notifyDataSetChanged();
                swipe_server.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

                // The pings start only after server_tokens and list are filled, and the observer
                // is registered after them, because onChanged reads both by index.
                storage.mainViewModel.testAllRealPing();
                listenerPing() ;
            }
        });
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This local shadows the field but is found by the same id, so both refer to one view.
        SwipeRefreshLayout swipe_server = findViewById(R.id.swipe_server) ;
        swipe_server.setOnRefreshListener(
                () ->
                {
                    // The spinner is stopped about 2 ms later on the main thread, while the ping
                    // test runs on; results still arrive through the observer.
                    Observable.timer(2, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    try {
                                        swipe_server.setRefreshing(false);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                    storage.mainViewModel.testAllRealPing();
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    void listenerPing(){
        // The observer is bound to this activity's lifecycle. An index of -1 is skipped. Any other
        // index, for example 2, rebuilds the third row from its config and its test delay and
        // redraws only that row. An exception, such as an index outside the list, is ignored and
        // the row stays as it was.
        storage.mainViewModel.getUpdateListAction().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                try {
                    if ((index==-1)){
                        return ;
                    }
                    ServerConfig config = mmkvManager.decodeServerConfig(server_tokens.get(index));
                    ServerAffiliationInfo info = mmkvManager.decodeServerAffiliationInfo(server_tokens.get(index));

                    list.set(index, new ServerListModel(config.getName(), FlagKit.INSTANCE.getResId(con, config.getFlag()), server_tokens.get(index), info.getTestDelayMillis(), config.getStatus()));
                    adapter.notifyItemChanged(index);
                    Log.d(TAG, "onChanged: " + adapter.getItemCount() + " " + index + " " + config.getStatus());
                } catch (Exception ex){

                }

            }
        });
    }

    public void itemSelected(ServerListModel item){
        Log.d(TAG, "On Item Selected");
        // The restart flag is set before the save, so it stays set even when the save fails.
        storage.need_restart_v2ray = true ;
        ServerConfig config = MmkvManager.INSTANCE.decodeServerConfig(item.getToken()) ;
        try {
            // If the save throws, for instance because config could not be decoded, a toast is
            // shown and the screen stays open.
            storage.pref.edit().putString("selected_key",config.getServerid()).apply();
            onBackPressed();
        } catch (Exception e){
            Toast.makeText(con,"Error in Select Server , Please Try Again !",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
