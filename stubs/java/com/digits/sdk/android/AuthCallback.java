/*
 * Stand-in for Twitter Digits (phone sign-in), which no registry serves.
 */
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
