/*
 * Stand-in for Play Core's ReviewManagerFactory (Play Core 1.x is not served here): the Play
 * Store's review flow, in which a request gives a ReviewInfo and a launch completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.d("PlayCore", "review flow launched on " + activity.getClass().getName());
                return new Task<>(null);
            }
        };
    }
}
