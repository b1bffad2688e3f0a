/*
 * Drives the V2Ray core from one shared instance. startV2Ray starts V2RayVpnService, whose
 * onStartCommand calls startV2rayPoint to load the selected server's config and run the loop. The
 * core calls back through V2RayCallback's setup and shutdown, which bring the service's interface
 * up and close it. The service is reached through a soft reference that it sets in onCreate, and
 * it also registers the receiver that turns screen broadcasts into stop and delay requests.
 * Results go back to the screens as broadcasts through Utils.
 */
package com.obvibex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.ui.Constantscore;
import com.obvibex.app.util.MmkvManager;
import com.obvibex.app.util.Utils;

import java.lang.ref.SoftReference;

import libv2ray.V2RayPoint;
import libv2ray.V2RayVPNServiceSupportsSet;

/** Runs the V2Ray core for the selected server inside V2RayVpnService and answers the screens' messages. */
public final class V2RayServiceManager {
    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();
    private static final String TAG = "V2RayServiceManager";
    private final V2RayPoint v2rayPoint = new V2RayPoint(new V2RayCallback());
    private final ReceiveMessageHandler mMsgReceive = new ReceiveMessageHandler();
    /**
     * Set by V2RayVpnService.onCreate. A soft reference lets the service be collected, so each use
     * checks the result of get() for null.
     */
    SoftReference<V2RayVpnService> serviceControl;

    private V2RayServiceManager() {
    }

    /** Starts the VPN service for the selected server, if there is one. */
    public void startV2Ray(Context context) {
        // Without a selected server the service is never started, so the screens get no start
        // broadcast at all.
        if (MmkvManager.INSTANCE.decodeSelectedServerConfig() == null) {
            return;
        }
        context.startService(new Intent(context.getApplicationContext(), V2RayVpnService.class));
    }

    public boolean isRunnig(Context context) {
        return v2rayPoint.getIsRunning();
    }

    void startV2rayPoint() {
        V2RayVpnService service = serviceControl.get();
        // The service is sticky and may get onStartCommand again. Returning while the core runs
        // keeps a second loop from starting and the receiver from being registered twice.
        if (service == null || v2rayPoint.getIsRunning()) {
            return;
        }
        ServerConfig config = MmkvManager.INSTANCE.decodeSelectedServerConfig();
        if (config == null) {
            return;
        }
        try {
            // From Android 13 a runtime receiver must declare whether other apps may send to it.
            // It is registered as not exported, so only this app's broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                service.registerReceiver(mMsgReceive, new IntentFilter(Constantscore.ACTION_SERVICE), Context.RECEIVER_NOT_EXPORTED);
            } else {
                service.registerReceiver(mMsgReceive, new IntentFilter(Constantscore.ACTION_SERVICE));
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        v2rayPoint.setConfigureFileContent(config.getV2rayConfig());
        try {
            // A failure here is only logged. The broadcast below reports success or failure from
            // getIsRunning alone.
            v2rayPoint.runLoop();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        Utils.INSTANCE.sendMsg2UI(service, v2rayPoint.getIsRunning() ? Constantscore.START_SUCCESS : Constantscore.START_FAILURE, "");
    }

    public void stopV2rayPoint() {
        // The core is stopped even when the service is gone. The STOP_SUCCESS broadcast and the
        // unregistering need the service, and unregistering a receiver that was never registered
        // throws, which the catch absorbs.
        V2RayVpnService service = serviceControl == null ? null : serviceControl.get();
        v2rayPoint.stopLoop();
        if (service != null) {
            Utils.INSTANCE.sendMsg2UI(service, Constantscore.STOP_SUCCESS, "");
            try {
                service.unregisterReceiver(mMsgReceive);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /** Measures the running server's delay off the main thread and sends it to the screens ("-1" when it fails). */
    private void measureV2rayDelay(Context context) {
        new Thread(() -> {
            String result;
            try {
                // For example, a measured 120 becomes "120 ms", the form that MainViewModel parses
                // back into a number.
                result = v2rayPoint.measureDelay() + " ms";
            } catch (Exception e) {
                result = "-1";
            }
            Utils.INSTANCE.sendMsg2UI(context, Constantscore.MEASURE_DELAY_SUCCESS, result);
        }).start();
    }

    /** The delay of any server's config, for the server list; -1 when it can't be reached. */
    public long measureOutboundDelay(ServerConfig config) {
        try {
            // This call is static, so it needs no running loop and can be called for each server
            // from MainViewModel's thread pool.
            return V2RayPoint.measureOutboundDelay(config.getV2rayConfig());
        } catch (Exception e) {
            return -1L;
        }
    }

    private class V2RayCallback implements V2RayVPNServiceSupportsSet {
        @Override
        public long setup(String parameters) {
            V2RayVpnService service = serviceControl.get();
            if (service != null) {
                service.startService();
            }
            return 0;
        }

        @Override
        public long shutdown() {
            V2RayVpnService service = serviceControl.get();
            if (service != null) {
                service.stopService();
            }
            return 0;
        }
    }

    private class ReceiveMessageHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other key is ignored.
            switch (intent.getIntExtra(Constantscore.EXTRA_KEY, 0)) {
                case Constantscore.STOP_V2RAY_REQUEST_KEY:
                    stopV2rayPoint();
                    break;
                case Constantscore.MEASURE_DELAY:
                    measureV2rayDelay(context);
                    break;
            }
        }
    }
}
