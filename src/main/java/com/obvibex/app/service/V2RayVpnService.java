package com.obvibex.app.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ralledor.free.util.DatabaseHandler;

import java.lang.ref.SoftReference;
import java.util.List;

/** The VPN service: starts the V2Ray core for the selected server and routes the device's traffic to it. */
public class V2RayVpnService extends VpnService {
    private ParcelFileDescriptor mInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        V2RayServiceManager.INSTANCE.serviceControl = new SoftReference<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        V2RayServiceManager.INSTANCE.startV2rayPoint();
        return START_STICKY;
    }

    /** Called by the core once it runs: brings the VPN interface up. */
    void startService() {
        Builder builder = new Builder();
        builder.setMtu(1500);
        builder.addAddress("26.26.26.1", 30);
        builder.addRoute("0.0.0.0", 0);
        // the DNS servers and excluded apps that the earlier version's DNS and excluded-apps screens save
        SharedPreferences dns = getSharedPreferences("dns", MODE_PRIVATE);
        for (String server : new String[]{"DNS_1", "DNS_2"}) {
            if (dns.contains(server)) {
                builder.addDnsServer(dns.getString(server, null));
            }
        }
        if (!dns.contains("DNS_1") && !dns.contains("DNS_2")) {
            builder.addDnsServer("1.1.1.1");
        }
        builder.setSession("V2Ray");
        List<String> disallowed;
        try (DatabaseHandler excluded = new DatabaseHandler(this)) {
            disallowed = excluded.getAllItems();
        }
        disallowed.add(getPackageName());
        for (String packageName : disallowed) {
            try {
                builder.addDisallowedApplication(packageName);
            } catch (Exception e) {
                Log.d("V2RayVpnService", e.toString());
            }
        }
        mInterface = builder.establish();
    }

    /** Called by the core once it has stopped: closes the interface and ends the service. */
    void stopService() {
        try {
            if (mInterface != null) {
                mInterface.close();
                mInterface = null;
            }
        } catch (Exception e) {
            Log.d("V2RayVpnService", e.toString());
        }
        stopSelf();
    }

    @Override
    public void onRevoke() {
        V2RayServiceManager.INSTANCE.stopV2rayPoint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        V2RayServiceManager.INSTANCE.stopV2rayPoint();
    }
}
