/*
 * Stand-in for Twitter Digits (phone sign-in service), which no registry serves. It verifies the
 * phone number that the device itself reports (TelephonyManager) and fails when there is none.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Digits {

    public static void authenticate(DigitsAuthConfig config) {
        String phoneNumber = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) application().getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            // no permission to read the phone number
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            config.authCallback.failure(new DigitsException("The device reports no phone number"));
        } else {
            config.authCallback.success(new DigitsSession(phoneNumber), phoneNumber);
        }
    }

    // The real SDK gets its context when the app starts it; this stand-in asks the process.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
