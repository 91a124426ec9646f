/* Stand-in for the UMP SDK's ConsentRequestParameters (the SDK is not served here). */
package com.google.android.ump;

/**
 * setTagForUnderAgeOfConsent is ignored here, and only the debug settings reach the consent
 * update.
 */
public class ConsentRequestParameters {
    private final ConsentDebugSettings mDebugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        mDebugSettings = debugSettings;
    }

    int getDebugGeography() {
        return mDebugSettings != null ? mDebugSettings.getDebugGeography()
                : ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    }

    public static class Builder {
        private ConsentDebugSettings mDebugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            mDebugSettings = debugSettings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mDebugSettings);
        }
    }
}
