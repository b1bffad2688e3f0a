// Plain stand-in for Google UMP's ConsentForm (the SDK is not served here): only its dismissed listener, as no form is ever needed here.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
