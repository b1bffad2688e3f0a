package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.material.navigation.NavigationView;
import com.obvibex.app.AppHost;
import com.obvibex.backend.LocalBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The earlier version's screens in tests: the app started on the local backend, its drawer, its timers. */
public final class EarlierApp {
    public static LocalBackend backend;

    private EarlierApp() {
    }

    /** Starts the app, whose bootstrap fetches the config from the local backend, and opens UserInfo once it is saved. */
    public static UserInfo openUserInfo() throws IOException {
        backend = AppHost.backend();
        Application app = RuntimeEnvironment.getApplication();
        runUntil(() -> app.getSharedPreferences("app_pref", 0).contains("app_file_json"));
        return Robolectric.buildActivity(UserInfo.class).setup().get();
    }

    /** Taps a drawer item. */
    public static void menu(UserInfo userInfo, int itemId) {
        ((NavigationView) userInfo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Lets the app's timers and the network run until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        assertTrue(AppHost.waitFor(() -> {
            AppHost.advance(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 15_000));
    }
}
