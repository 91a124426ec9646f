/* Stand-in for the Google Mobile Ads SDK's AdValue (the SDK is not served here). */
package com.google.android.gms.ads;

public final class AdValue {
}
