/*
 * Stand-in for the Google Play services advertising id client (not served here): the id is a
 * random UUID made once, then kept.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String sId;

    /**
     * No main-thread check here, unlike Play services, which throws there.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (sId == null) {
            sId = UUID.randomUUID().toString();
        }
        return new Info(sId);
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
