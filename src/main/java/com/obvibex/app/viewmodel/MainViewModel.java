/*
 * Holds the screens' VPN state as LiveData, fed from two sources. The first is the service's
 * broadcasts, received once startListenBroadcast registers the receiver. The second is the delay
 * tests this class runs itself. Start, stop and state keys set the running flag, and delay results
 * are set both as text and as a number. testAllRealPing measures each stored server on a
 * four-thread pool and posts each finished row index back to the main thread. onCleared
 * unregisters the receiver and shuts the pool down, so startListenBroadcast must have run before
 * it.
 */
package com.obvibex.app.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.ui.Constantscore;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** What the screens show of the VPN: running state, selected server, delay test results and the ads' load status. */
public class MainViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> isRunning = new MutableLiveData<>();
    /**
     * Holds the row index of the server whose delay was saved most recently.
     */
    private final MutableLiveData<Integer> updateListAction = new MutableLiveData<>();
    private final MutableLiveData<String> updateTestResultAction = new MutableLiveData<>();
    private final MutableLiveData<Long> updateTestResultActionNumber = new MutableLiveData<>();
    private final MutableLiveData<String> testResult = new MutableLiveData<>();
    private final MutableLiveData<String> status_inter = new MutableLiveData<>();
    private final MutableLiveData<String> status_rew = new MutableLiveData<>();
    private final MutableLiveData<String> status_rewinter = new MutableLiveData<>();
    public final MutableLiveData<ServerConfig> mutableSelectedServer = new MutableLiveData<>();
    /**
     * At most four servers are measured at once, and the rest wait in the queue.
     */
    private final ExecutorService tcpingExecutor = Executors.newFixedThreadPool(4);
    /** Each result is set on the main thread: postValue would keep only the last of several quick results. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> serverList = new ArrayList<>();
    private final BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other key is ignored.
            switch (intent.getIntExtra(Constantscore.EXTRA_KEY, 0)) {
                case Constantscore.STATE_RUNNING:
                case Constantscore.START_SUCCESS:
                    isRunning.setValue(true);
                    break;
                case Constantscore.STATE_NOT_RUNNING:
                case Constantscore.START_FAILURE:
                case Constantscore.STOP_SUCCESS:
                    isRunning.setValue(false);
                    break;
                case Constantscore.MEASURE_DELAY_SUCCESS:
                    String result = intent.getStringExtra(Constantscore.EXTRA_CONTENT);
                    // "120 ms" gives 120 and "-1" gives -1. Only text ending in the unit is
                    // parsed, because the service sends a bare "-1" on failure.
                    updateTestResultActionNumber.setValue(result.endsWith(" ms") ? Long.parseLong(result.replace(" ms", "")) : -1L);
                    updateTestResultAction.setValue(result);
                    testResult.setValue(result);
                    break;
            }
        }
    };

    public MainViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> isRunning() {
        return isRunning;
    }

    public LiveData<Integer> getUpdateListAction() {
        return updateListAction;
    }

    public LiveData<String> getUpdateTestResultAction() {
        return updateTestResultAction;
    }

    public LiveData<Long> getUpdateTestResultActionNumber() {
        return updateTestResultActionNumber;
    }

    public LiveData<String> getTestResult() {
        return testResult;
    }

    public MutableLiveData<String> getStatus_inter() {
        return status_inter;
    }

    public MutableLiveData<String> getStatus_rew() {
        return status_rew;
    }

    public MutableLiveData<String> getStatus_rewinter() {
        return status_rewinter;
    }

    public void startListenBroadcast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(mMsgReceiver, new IntentFilter(Constantscore.ACTION_ACTIVITY), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(mMsgReceiver, new IntentFilter(Constantscore.ACTION_ACTIVITY));
        }
        // The current state is read directly, because broadcasts sent before registering were
        // missed.
        isRunning.setValue(V2RayServiceManager.INSTANCE.isRunnig(getApplication()));
        reloadServerList();
    }

    public void reloadServerList() {
        // The selected server is set only when one exists, so a cleared selection leaves the last
        // value on screen.
        serverList = MmkvManager.INSTANCE.decodeServerList();
        ServerConfig config = MmkvManager.INSTANCE.decodeSelectedServerConfig();
        if (config != null) {
            mutableSelectedServer.setValue(config);
        }
    }

    /** Measures every server's delay; each result is kept and its row index posted to updateListAction. */
    public void testAllRealPing() {
        // Rows are indexed by the list read at this moment, and each posted index is the server's
        // position in it.
        serverList = MmkvManager.INSTANCE.decodeServerList();
        for (int i = 0; i < serverList.size(); i++) {
            final int index = i;
            final String guid = serverList.get(i);
            tcpingExecutor.execute(() -> {
                ServerConfig config = MmkvManager.INSTANCE.decodeServerConfig(guid);
                // A server removed since the list was read is skipped, and its row gets no update.
                if (config == null) {
                    return;
                }
                // Stores -1 for a server that cannot be reached.
                MmkvManager.INSTANCE.encodeServerTestDelayMillis(guid, V2RayServiceManager.INSTANCE.measureOutboundDelay(config));
                // Results arrive in completion order, not row order, so observers must not rely on
                // indexes coming in sequence.
                mainHandler.post(() -> updateListAction.setValue(index));
            });
        }
    }

    /** Asks the running service to measure the current server's delay; the answer comes to testResult. */
    public void testCurrentServerRealPing() {
        // Only the receiver that startV2rayPoint registers answers this, so nothing comes back
        // while the VPN is off.
        Utils.INSTANCE.sendMsg2Service(getApplication(), Constantscore.MEASURE_DELAY, "");
    }

    @Override
    protected void onCleared() {
        getApplication().unregisterReceiver(mMsgReceiver);
        // shutdown lets queued tests finish but accepts no new ones.
        tcpingExecutor.shutdown();
        super.onCleared();
    }
}
