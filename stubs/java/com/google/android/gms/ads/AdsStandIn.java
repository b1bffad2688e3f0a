// Test-only switch for the plain Google Mobile Ads stand-ins (not an SDK class; the app never calls it): makes loads fail and records what was shown.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdsStandIn {
    /** When true, every load reports onAdFailedToLoad with LoadAdError(3, "No fill.", "com.google.android.gms.ads"). */
    public static volatile boolean failLoads;
    /** Each show/display appends "type:adUnitId" (interstitial, rewarded, rewarded_interstitial, app_open, native, banner). */
    public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private AdsStandIn() {
    }

    public static void reset() {
        failLoads = false;
        shown.clear();
    }
}
