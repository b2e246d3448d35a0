/*
 * Queues user reviews of a Wi-Fi network in the local database, each with a Wi-Fi rating, a
 * business rating and an optional comment. It supplies the Review-specific hooks for the
 * ObjectStorage upload loop. One eagerly created instance serves all callers.
 */
package com.veltero.access.storage;

import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.core.Review;
import com.veltero.core.storage.ReviewContract;
import com.veltero.core.util.HashMapUtil;

import java.util.Date;
import java.util.HashMap;

public class ReviewStorage extends ObjectStorage<Review> {

    private static final String TAG = "ReviewStorage";

    private static ReviewStorage mInstance = new ReviewStorage();

    public static ReviewStorage getInstance() {
        return mInstance;
    }

    private ReviewStorage() {
    }

    /**
     * Saves the review locally first; a successful write then triggers an upload pass. Reviews
     * stored while offline wait in the table until a later pass reaches them.
     */
    public synchronized void storeReviewInstance(String ssid, String bssid, double wifiRating, double businessRating, String review) {
        getLocalStorage().storeReviewAsync(ssid, bssid, wifiRating, businessRating, review).onSuccess(new SaveContinuation());
    }

    @Override
    protected Review getObject(HashMap<String, Object> objectHashMap) {
        Review review = new Review();
        review.setSSID(HashMapUtil.getString(objectHashMap, ReviewContract.Review.COLUMN_NAME_SSID, null));
        review.setBSSID(HashMapUtil.getString(objectHashMap, ReviewContract.Review.COLUMN_NAME_BSSID, null));
        String comment = HashMapUtil.getString(objectHashMap, ReviewContract.Review.COLUMN_NAME_REVIEW, null);
        // The comment is set only when one was stored; otherwise the field is left unset on the
        // object.
        if (comment != null) {
            review.setFeedbackComment(comment);
        }
        // Ratings are read as doubles whatever numeric type the map holds, then narrowed to float.
        // A missing rating becomes 0.
        review.setWifiRating((float) HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(objectHashMap, ReviewContract.Review.COLUMN_NAME_WIFI_RATING, 0));
        review.setBusinessRating((float) HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(objectHashMap, ReviewContract.Review.COLUMN_NAME_BUSINESS_RATING, 0));
        long dateTimeInMS = HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectHashMap, ReviewContract.Review.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT, 0);
        review.setInstanceCreatedOnClient(new Date(dateTimeInMS));

        // The user comes from the session current at upload time, not at storage time. It is left
        // unset when nobody is signed in.
        ParseUser user = UserUtil.getInstance().getCurrentUser();
        if (user != null) {
            review.setUser(user);
        }

        return review;
    }

    @Override
    protected void getNextObjectToUpload() {
        getLocalStorage().getOldestReviewAsync().continueWith(new QueryContinuation());
    }

    @Override
    protected void deleteObjectWithId(int id) {
        getLocalStorage().deleteReviewWithIdAsync(id).continueWith(new DeleteContinuation());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
