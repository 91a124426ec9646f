/* Stand-in for the UMP SDK's ConsentInformation (the SDK is not served here). */
package com.google.android.ump;

import android.app.Activity;

/**
 * No network request is made: the status comes from the request's debug geography alone, with EEA
 * meaning required, and once obtained it stays obtained; the failure listener is never called.
 */
public class ConsentInformation {
    private int mConsentStatus = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (mConsentStatus != ConsentStatus.OBTAINED) {
            mConsentStatus = params.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                    ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        UserMessagingPlatform.post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return mConsentStatus == ConsentStatus.REQUIRED;
    }

    public int getConsentStatus() {
        return mConsentStatus;
    }

    void setConsentStatus(int consentStatus) {
        mConsentStatus = consentStatus;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
