/*
 * Stand-in ad service for the Google Mobile Ads SDK, which is not served here. Not part of the
 * SDK's API: it holds what the stand-in ad classes share. An ad unit id of the form
 * ca-app-pub-<digits>/<digits> loads, any other fails; every result is posted to the main looper,
 * never given inside the call that asked for it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class StandInAdService {
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Null when the ad unit id is accepted, else the error to report. */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return null;
        }
        return new LoadAdError(1, "Invalid ad unit id: " + adUnitId);
    }

    public static <T> void load(String adUnitId, T ad, AdLoadCallback<T> callback) {
        LoadAdError error = check(adUnitId);
        post(() -> {
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    /** A full-screen ad that can be shown once. */
    public abstract static class FullScreenAd {
        private FullScreenContentCallback mCallback = new FullScreenContentCallback() {};
        private boolean mShown = false;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            mCallback = callback != null ? callback : new FullScreenContentCallback() {};
        }

        public void show(Activity activity) {
            present(null);
        }

        protected void present(Runnable reward) {
            boolean first = !mShown;
            mShown = true;
            FullScreenContentCallback callback = mCallback;
            post(() -> {
                if (!first) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(2, "The ad was already shown."));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                if (reward != null) {
                    reward.run();
                }
                callback.onAdDismissedFullScreenContent();
            });
        }
    }
}
