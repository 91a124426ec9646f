/*
 * Stand-in for Google's UMP consent SDK (not served here): the consent status is kept per app;
 * consent is required, with a form, when the request's debug geography is EEA and consent is not
 * yet obtained. Results are posted to the main looper.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static Context sApp;
    private static ConsentInformation sConsentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        // Follows the current application, so a new app starts with no consent.
        if (sApp != context.getApplicationContext()) {
            sApp = context.getApplicationContext();
            // Consent is held in memory only; UMP keeps consent status across launches.
            sConsentInformation = new ConsentInformation();
        }
        return sConsentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        ConsentInformation consentInformation = getConsentInformation(context);
        post(() -> {
            if (consentInformation.isConsentFormAvailable()) {
                successListener.onConsentFormLoadSuccess(new ConsentForm(consentInformation));
            } else {
                failureListener.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            }
        });
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
