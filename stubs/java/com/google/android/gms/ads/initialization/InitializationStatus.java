// Plain stand-in for Google Mobile Ads' InitializationStatus (the SDK is not served here): the adapter map, always empty here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
