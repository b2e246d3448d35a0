/*
 * Exposes one shared instance, so every caller reads and writes the same per-access-point review
 * lists.
 */
package com.veltero.access.storage;

import com.veltero.core.Review;

import java.util.List;

public class RatingsReviewsStorage extends Storage<List<Review>>
{
    private static RatingsReviewsStorage mInstance = new RatingsReviewsStorage();
    private static String TAG = "RatingsReviewsStorage";

    public static RatingsReviewsStorage getInstance()
    {
        return mInstance;
    }
}
