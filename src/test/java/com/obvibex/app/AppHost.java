package com.obvibex.app;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obvibex.backend.LocalBackend;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.service.V2RayVpnService;
import com.obvibex.app.ui.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the phone and the network do around the app in tests and in the start runner. */
public final class AppHost {
    /**
     * The same id on every call, so removeNetwork drops the network that an earlier call added.
     */
    private static final int VPN_NETWORK_ID = 26;
    private static LocalBackend backend;

    private AppHost() {
    }

    /**
     * The local backend, answering its default data; the app's API address and the earlier version's config
     * address point at it (with a lazy Application, before the app starts, as the servers are up before it). As on a phone, the
     * device has an ANDROID_ID, and Retrofit is told that it runs on Android's VM so that it calls the app back
     * on the main thread.
     */
    public static LocalBackend backend() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        // Started once per JVM and reused by later tests. The answers are set again on every call.
        if (backend == null) {
            backend = LocalBackend.start();
        }
        // -Dbackend.init picks another init answer; the default is init.json.
        backend.answer("init", 200, System.getProperty("backend.init", "init.json"));
        backend.answer("sync", 200, "sync.json");
        backend.answer("free_dom", 200, "free_dom.json");
        // Set before startProcess, because a lazy Application reads these addresses when it is
        // created.
        System.setProperty("obvibex.api.url", backend.apiUrl());
        System.setProperty("ralledor.config.address", backend.configAddress());
        startProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return backend;
    }

    /**
     * The app's process starts as on a phone: process-wide state starts fresh (ProcessLifecycleOwner, which
     * Robolectric keeps from the previous test, begins with no activity and no observer), the Application is
     * created (with a lazy Application: here, after the backend is up), and the manifest's content providers are
     * created (Robolectric creates them only on first use). Animations are off, as on a phone that runs UI tests:
     * an animation that restarts itself (a progress bar's indeterminate mode) would keep the paused looper busy.
     */
    private static void startProcess() throws IOException {
        // A scale of 0 makes every animation jump to its end.
        ValueAnimator.setDurationScale(0f);
        try {
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            // These are the lifecycle library's private field names. If one is renamed, the lookup
            // fails and surfaces as an IOException.
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent", "mRegistry"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
                field.setAccessible(true);
                // Counters become 0 and the pause/stop flags become true, as at a fresh process. A
                // new registry drops the previous test's observers.
                field.set(owner, name.endsWith("Counter") ? (Object) 0 : name.endsWith("Sent") ? (Object) true : new LifecycleRegistry(owner));
            }
            Application app = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each provider named in the manifest must be a loadable ContentProvider class.
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper, letting background work (network, delay tests) post back, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long realMillis) {
        // Real wall time, not looper time. Each round gives other threads 10 ms to post their
        // results.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            // Runs only the tasks already due; the looper clock does not move.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Lets time pass on the main looper (timers, countdowns). */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Starts the app at its splash screen, as a phone does, and returns the screen that the splash opens. */
    public static <T extends Activity> T fromSplash() throws ClassNotFoundException {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Each round moves the splash's clock 500 ms, so 15 s of real time covers many seconds of
        // app time.
        waitFor(() -> {
            advance(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, 15000);
        T next = followStartedActivity(splash);
        shadowOf(next).getNextStartedActivityForResult(); // the splash's start, recorded as one too
        return next;
    }

    /** Starts, as Android would, the activity that the given one asked for; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T followStartedActivity(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent, with no component, starts nothing here.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates and starts, as Android would, each service that the app asked for; returns them. */
    @SuppressWarnings("unchecked")
    public static List<Service> runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> started = new ArrayList<>();
        Intent intent;
        // Drains the queue, so each requested start is run once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // Flags 0 and startId 1, as for a first start.
            started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
        return started;
    }

    /** The user grants the VPN permission that the activity asked for; Android then no longer asks. */
    public static void grantVpnPermission(Activity activity, ShadowActivity.IntentForResult request) {
        // A null prepare result means permission is already granted: VpnService.prepare then
        // returns null.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /**
     * Android's part of a VPN: while the app's VpnService runs its tunnel (the core runs once the service has
     * established its interface, and stops when it closes it), the service is listed as running and a network with
     * TRANSPORT_VPN (and without NOT_VPN) exists; when the tunnel stops, both go. A killed service process takes its
     * tunnel with it.
     */
    public static void reportVpn() {
        Application app = RuntimeEnvironment.getApplication();
        // Stop the core first, so the isRunnig check below sees the tunnel gone.
        if (ShadowProcess.wasKilled(Process.myPid())) {
            ShadowProcess.clearKilledProcesses();
            V2RayServiceManager.INSTANCE.stopV2rayPoint();
        }
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network vpn = ShadowNetwork.newInstance(VPN_NETWORK_ID);
        if (V2RayServiceManager.INSTANCE.isRunnig(app)) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(app, V2RayVpnService.class);
            service.pid = Process.myPid();
            service.started = true;
            // Replaces the whole list: the VPN service is the only one listed as running.
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(service));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            // Android's VPN networks lack NOT_VPN, and apps may check for that instead of the
            // transport.
            shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            shadowOf(connectivity).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(connectivity).setNetworkCapabilities(vpn, capabilities);
        } else {
            // Cleared on every call without a tunnel, so a stop shows up on the next report.
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of());
            shadowOf(connectivity).removeNetwork(vpn);
        }
    }

    /** The process ends: the VPN core of this run stops. */
    public static void stopApp() {
        V2RayServiceManager.INSTANCE.stopV2rayPoint();
    }
}
