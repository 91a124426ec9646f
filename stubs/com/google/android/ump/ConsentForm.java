/*
 * Stand-in for the UMP SDK's ConsentForm (the SDK is not served here): showing it records consent
 * as obtained and writes the IAB TCF keys to the default SharedPreferences.
 */
package com.google.android.ump;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.nio.ByteBuffer;

public class ConsentForm {
    private final ConsentInformation mConsentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        mConsentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Consent is obtained at once with no form shown; UMP waits for the user's choice.
        mConsentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        // The consent record: its creation time in deciseconds, URL-safe Base64.
        byte[] created = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 100).array();
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_TCString", Base64.encodeToString(created, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP))
                .commit();
        UserMessagingPlatform.post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
