/* Stand-in for the UMP SDK's ConsentDebugSettings (the SDK is not served here). */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    private final int mDebugGeography;

    private ConsentDebugSettings(int debugGeography) {
        mDebugGeography = debugGeography;
    }

    int getDebugGeography() {
        return mDebugGeography;
    }

    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private int mDebugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
        }

        /**
         * Used on any device here; UMP heeds it only on test devices.
         */
        public Builder setDebugGeography(int debugGeography) {
            mDebugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            // The debug geography applies to this device, the only one the stand-in serves.
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(mDebugGeography);
        }
    }
}
