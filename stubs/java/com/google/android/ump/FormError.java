// Plain stand-in for Google UMP's FormError (the SDK is not served here): an error from a consent request or form.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(int errorCode, String errorMessage) {
        this.message = errorMessage;
    }

    public String getMessage() {
        return message;
    }
}
