/*
 * Stand-in for Twitter Digits (phone sign-in), which no registry serves.
 */
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {
    public DigitsException(String message) {
        super(message);
    }
}
