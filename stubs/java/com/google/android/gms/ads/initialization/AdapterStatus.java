// Plain stand-in for Google Mobile Ads' AdapterStatus (the SDK is not served here): only the value type of the (empty) adapter map.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
