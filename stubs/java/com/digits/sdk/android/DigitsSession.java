/*
 * Stand-in for Twitter Digits (phone sign-in), which no registry serves.
 */
package com.digits.sdk.android;

public class DigitsSession {
    private final String mPhoneNumber;

    DigitsSession(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
