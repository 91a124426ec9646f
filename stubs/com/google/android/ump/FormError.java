/* Stand-in for the UMP SDK's FormError (the SDK is not served here). */
package com.google.android.ump;

public class FormError {
    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "Code: " + mErrorCode + ", Message: " + mMessage;
    }
}
