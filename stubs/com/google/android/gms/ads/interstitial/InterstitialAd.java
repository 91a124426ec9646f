/* Stand-in for the Google Mobile Ads SDK's InterstitialAd (the SDK is not served here). */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdService;

public class InterstitialAd extends StandInAdService.FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandInAdService.load(adUnitId, new InterstitialAd(), callback);
    }
}
