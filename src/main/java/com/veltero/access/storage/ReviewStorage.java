package com.veltero.access.storage;

import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.core.Review;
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

    public synchronized void storeReviewInstance(String ssid, String bssid, double wifiRating, double businessRating, String review) {
        getLocalStorage().storeReviewAsync(ssid, bssid, wifiRating, businessRating, review).onSuccess(new SaveContinuation());
    }

    @Override
    protected Review getObject(HashMap<String, Object> objectHashMap) {
        Review Review = new Review();
        Review.setSSID(HashMapUtil.getString(objectHashMap, "ssid", null));
        Review.setBSSID(HashMapUtil.getString(objectHashMap, "bssid", null));
        String comment = HashMapUtil.getString(objectHashMap, "review", null);
        if (comment != null) {
            Review.setFeedbackComment(comment);
        }
        Review.setWifiRating((float) HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(objectHashMap, "wifi_rating", 0));
        Review.setBusinessRating((float) HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(objectHashMap, "business_rating", 0));
        long dateTimeInMS = HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectHashMap, "instance_created_on_client", 0);
        Review.setInstanceCreatedOnClient(new Date(dateTimeInMS));

        ParseUser user = UserUtil.getInstance().getCurrentUser();
        if (user != null) {
            Review.setUser(user);
        }

        return Review;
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
