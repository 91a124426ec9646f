/* Stand-in for the Google Mobile Ads SDK's RewardedAd (the SDK is not served here). */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdService;

public class RewardedAd extends StandInAdService.FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInAdService.load(adUnitId, new RewardedAd(), callback);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        // The stand-in serves no paid ads, so no paid event is reported.
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem() {}));
    }
}
