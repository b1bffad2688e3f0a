package com.obvibex.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Android's part of VpnService.Builder on the JVM: Android parses the builder's numeric addresses with
 * InetAddress.parseNumericAddress, which a desktop JVM lacks; this parses them with the JVM's own InetAddress and
 * hands them to the builder's real InetAddress methods. It checks a disallowed app against the installed packages
 * as Android's package service does. Android's VPN manager receives the builder's config at
 * establish(); the DNS servers and disallowed apps of the last one are kept for tests.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static List<String> dnsServers;
    public static List<String> disallowedApplications;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        // Given a numeric address, getByName parses it without any DNS lookup.
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    /** Android lets the builder name only installed apps. */
    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for a package that is not installed, as Android does. Tests
        // must install any package they disallow.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        // mConfig, dnsServers and disallowedApplications are the framework's private names. They
        // are read before the real establish runs.
        Object config = ReflectionHelpers.getField(builder, "mConfig");
        dnsServers = ReflectionHelpers.getField(config, "dnsServers");
        disallowedApplications = ReflectionHelpers.getField(config, "disallowedApplications");
        // @Direct calls the real method and skips this shadow, so establish does not call itself
        // again.
        return reflector(BuilderReflector.class, builder).establish();
    }

    @Resetter
    public static void reset() {
        dnsServers = null;
        disallowedApplications = null;
    }

    @ForType(VpnService.Builder.class)
    interface BuilderReflector {
        @Direct
        ParcelFileDescriptor establish();
    }
}
