/* Stand-in for Play Core's ReviewInfo (Play Core 1.x is not served here). */
package com.google.android.play.core.review;

public class ReviewInfo {
}
