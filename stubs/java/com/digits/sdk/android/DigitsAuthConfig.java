/*
 * Stand-in for Twitter Digits (phone sign-in), which no registry serves.
 */
package com.digits.sdk.android;

public class DigitsAuthConfig {
    final AuthCallback authCallback;

    private DigitsAuthConfig(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public static class Builder {
        private AuthCallback mAuthCallback;

        public Builder withAuthCallBack(AuthCallback authCallback) {
            mAuthCallback = authCallback;
            return this;
        }

        public DigitsAuthConfig build() {
            return new DigitsAuthConfig(mAuthCallback);
        }
    }
}
