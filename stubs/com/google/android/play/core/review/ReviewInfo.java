// Stand-in for Play in-app review's com.google.android.play.core.review.ReviewInfo: the ticket
// requestReviewFlow hands to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
