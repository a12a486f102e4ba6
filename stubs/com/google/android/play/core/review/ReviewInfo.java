// Stand-in for Play in-app review (play.core.review.ReviewInfo): an opaque token from
// requestReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
