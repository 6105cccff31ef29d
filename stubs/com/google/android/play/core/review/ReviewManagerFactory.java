// Stand-in for Play in-app review's com.google.android.play.core.review.ReviewManagerFactory.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    /**
     * The context is ignored here.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
