package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.material.navigation.NavigationView;
import com.obvibex.app.AppHost;
import com.obvibex.backend.LocalBackend;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The earlier version's screens in tests: the app started on the local backend, its drawer, its timers. */
public final class EarlierApp {
    /**
     * Set by openUserInfo so tests can reach the backend's address afterwards; it is null before
     * the first call.
     */
    public static LocalBackend backend;

    /** A change to the config as the app saved it, made before the screens read it. */
    public interface ConfigEdit {
        void edit(JSONObject config) throws Exception;
    }

    private EarlierApp() {
    }

    /** Starts the app, whose bootstrap fetches the config from the local backend, and opens UserInfo once it is saved. */
    public static UserInfo openUserInfo() throws Exception {
        return openUserInfo(config -> {
        });
    }

    public static UserInfo openUserInfo(ConfigEdit edit) throws Exception {
        backend = AppHost.backend();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences("app_pref", 0);
        // The bootstrap saves the config as it fetched it; the edit must wait for that or it would
        // be overwritten.
        runUntil(() -> pref.contains("app_file_json"));
        JSONObject config = new JSONObject(pref.getString("app_file_json", null));
        edit.edit(config);
        // apply() updates the preferences in memory at once, so UserInfo, built next, reads the
        // edited config.
        pref.edit().putString("app_file_json", config.toString()).apply();
        return Robolectric.buildActivity(UserInfo.class).setup().get();
    }

    /** Taps a drawer item. */
    public static void menu(UserInfo userInfo, int itemId) {
        ((NavigationView) userInfo.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Lets the app's timers and the network run until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        assertTrue(AppHost.waitFor(() -> {
            // Each poll moves the app's clock on by 100 ms so its timers fire; the limit of 15 s
            // is real time.
            AppHost.advance(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 15_000));
    }

    /** As runUntil, Android doing its part meanwhile: it grants the VPN permission, runs started services, brings the VPN network up and down. */
    public static void vpnUntil(UserInfo userInfo, BooleanSupplier condition) {
        runUntil(() -> {
            // The VPN permission request is the only activity for result expected here; it is
            // granted as soon as it shows.
            ShadowActivity.IntentForResult request = shadowOf(userInfo).getNextStartedActivityForResult();
            if (request != null) {
                AppHost.grantVpnPermission(userInfo, request);
            }
            try {
                AppHost.runStartedServices();
            } catch (ClassNotFoundException e) {
                // BooleanSupplier cannot throw a checked exception, so this one is wrapped.
                throw new IllegalStateException(e);
            }
            AppHost.reportVpn();
            return condition.getAsBoolean();
        });
    }
}
