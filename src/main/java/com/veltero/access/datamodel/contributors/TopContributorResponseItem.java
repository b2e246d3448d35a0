/*
 * Builds one leaderboard entry from a loosely typed HashMap: an optional user reference plus
 * weekly, monthly and overall contribution counts, each paired with a difference from the current
 * user. The user is a Parse reference created from the "id" key, with a few profile fields copied
 * in from the same map. The counts come from nested maps under "contribution", and 0 is passed as
 * the default for every lookup. All values are set in the constructor and only read afterwards.
 */
package com.veltero.access.datamodel.contributors;

import com.parse.ParseUser;
import com.veltero.core.util.HashMapUtil;

import java.util.HashMap;

public class TopContributorResponseItem {

    private ParseUser mUser;
    private long mWeeklyCount;
    private long mWeeklyDifferenceCountFromCurrentUser;
    private long mMonthlyCount;
    private long mMonthlyDifferenceCountFromCurrentUser;
    private long mOverallCount;
    private long mOverallDifferenceCountFromCurrentUser;

    public TopContributorResponseItem(HashMap<String, Object> object) {
        String userId = HashMapUtil.getString(object, "id", null);

        // Without an id no ParseUser is created and getUser returns null. setUserField is only
        // called inside this branch, where mUser is already set.
        if (userId != null) {
            // createWithoutData makes an unfetched reference by objectId; only the fields put
            // below are present on it locally.
            mUser = ParseUser.createWithoutData(ParseUser.class, userId);
            setUserField ("facebookFirstName", object);
            setUserField ("googleFirstName", object);
            setUserField ("facebookId", object);
            setUserField ("googleId", object);
            setUserField ("googlePicture", object);
        }

        // This is an unchecked cast, so a non-map value under "contribution" throws
        // ClassCastException. A missing key skips the block and leaves all six counts at 0.
        HashMap<String, Object> contributionObject = (HashMap<String, Object>) object.get("contribution");

        if (contributionObject != null) {
            HashMap<String, Object> weeklyContribution = (HashMap<String, Object>) contributionObject.get("weekly");
            // Each period map supplies "count" and "difference"; the lookups go through
            // HashMapUtil with 0 as the default.
            mWeeklyCount = HashMapUtil.getLongFromDoubleOrLongOrIntValue(weeklyContribution, "count", 0);
            mWeeklyDifferenceCountFromCurrentUser = HashMapUtil.getLongFromDoubleOrLongOrIntValue(weeklyContribution, "difference", 0);

            HashMap<String, Object> monthlyContribution = (HashMap<String, Object>) contributionObject.get("monthly");
            mMonthlyCount = HashMapUtil.getLongFromDoubleOrLongOrIntValue(monthlyContribution, "count", 0);
            mMonthlyDifferenceCountFromCurrentUser = HashMapUtil.getLongFromDoubleOrLongOrIntValue(monthlyContribution, "difference", 0);

            HashMap<String, Object> overallContribution = (HashMap<String, Object>) contributionObject.get("overall");
            mOverallCount = HashMapUtil.getLongFromDoubleOrLongOrIntValue(overallContribution, "count", 0);
            mOverallDifferenceCountFromCurrentUser = HashMapUtil.getLongFromDoubleOrLongOrIntValue(overallContribution, "difference", 0);
        }
    }

    /**
     * Copies a profile field onto mUser only when the lookup returns a non-null string, so absent
     * keys leave that field unset instead of storing null.
     */
    private void setUserField (String fieldName, HashMap<String, Object> object) {
        if (fieldName != null && object != null) {
            String value = HashMapUtil.getString(object, fieldName, null);
            if (value != null) {
                mUser.put(fieldName, value);
            }
        }
    }

    public ParseUser getUser() { return mUser; }

    public long getWeeklyCount() {
        return mWeeklyCount;
    }

    public long getWeeklyDifferenceCountFromCurrentUser() {
        return mWeeklyDifferenceCountFromCurrentUser;
    }

    public long getMonthlyCount() {
        return mMonthlyCount;
    }

    public long getMonthlyDifferenceCountFromCurrentUser() {
        return mMonthlyDifferenceCountFromCurrentUser;
    }

    public long getOverallCount() {
        return mOverallCount;
    }

    public long getOverallDifferenceCountFromCurrentUser() {
        return mOverallDifferenceCountFromCurrentUser;
    }
}
