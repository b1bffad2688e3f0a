package com.obvibex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obvibex.backend.LocalBackend;
import com.obvibex.app.service.V2RayServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the phone and the network do around the app in tests and in the start runner. */
public final class AppHost {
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
        if (backend == null) {
            backend = LocalBackend.start();
        }
        backend.answer("init", 200, "init.json");
        backend.answer("sync", 200, "sync.json");
        backend.answer("free_dom", 200, "free_dom.json");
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
     * created (Robolectric creates them only on first use).
     */
    private static void startProcess() throws IOException {
        try {
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent", "mRegistry"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(owner, name.endsWith("Counter") ? (Object) 0 : name.endsWith("Sent") ? (Object) true : new LifecycleRegistry(owner));
            }
            Application app = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper, letting background work (network, delay tests) post back, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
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

    /** Starts, as Android would, the activity that the given one asked for; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T followStartedActivity(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates and starts, as Android would, each service that the app asked for. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The user grants the VPN permission that the activity asked for; Android then no longer asks. */
    public static void grantVpnPermission(Activity activity, ShadowActivity.IntentForResult request) {
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** The process ends: the VPN core of this run stops. */
    public static void stopApp() {
        V2RayServiceManager.INSTANCE.stopV2rayPoint();
    }
}
