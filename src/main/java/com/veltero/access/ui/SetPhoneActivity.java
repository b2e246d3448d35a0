/*
 * Starts a Digits phone check when the user taps the set-phone button and, on success, saves the
 * number on the current Parse user. onCreate builds the auth config with its callback, and the
 * click handler builds that config and starts authentication, so onCreate must run first. The
 * callback finishes with RESULT_OK after saving, or RESULT_CANCELED on failure, while the back key
 * is ignored.
 */
package com.veltero.access.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthConfig;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.parse.ParseUser;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.core.Analytics;

/**
 * Activity that lets the current user verify a phone number and stores it on the user.
 */
public class SetPhoneActivity extends AppCompatActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "SetPhoneActivity";

    /**
     * Kept so each button tap builds a config carrying the callback registered in onCreate.
     */
    private DigitsAuthConfig.Builder mAuthConfigBuilder;

    /**
     * Not calling super swallows the back press, so the user cannot back out of this screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);
        Analytics.getInstance().trackEvent("SetPhone Screen Visible", null);
        // Captured so the anonymous callback can pass the enclosing activity to the notification
        // helpers instead of itself.
        final SetPhoneActivity activity = this;
        mAuthConfigBuilder = new DigitsAuthConfig.Builder();
        mAuthConfigBuilder.withAuthCallBack(new AuthCallback() {

            @Override
            public void success(DigitsSession session, String phoneNumber) {
                Analytics.getInstance().trackEvent("SetPhone Complete", null);
                // The phoneNumber argument may be null; the session's number is used as a
                // fallback.
                if (phoneNumber == null && session != null) {
                    phoneNumber = session.getPhoneNumber();
                }

                ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
                // If the number or user is missing, nothing is saved and the activity stays open,
                // so the user can tap the button again.
                if (phoneNumber != null && currentUser != null) {
                    currentUser.put("phone", phoneNumber);
                    // saveInBackground returns at once, so the activity finishes without waiting
                    // for the save to complete.
                    currentUser.saveInBackground();
                    // The missing-phone notification is dismissed only when it is showing, since
                    // the number is now set.
                    if (NotificationManagerUtil.getInstance().isMissingPhoneNumberNotificationVisible(activity)) {
                        NotificationManagerUtil.getInstance().dismissMissingPhoneNumberNotification(activity);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void failure(DigitsException exception) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Each tap builds a fresh config from the builder and hands it to Digits, whose callback later
     * decides the result and finishes the activity.
     */
    public void onSetPhoneButtonClicked(View v) {
        Analytics.getInstance().trackEvent("SetPhone Button Clicked", null);
        Digits.authenticate(mAuthConfigBuilder.build());
    }

}
