/*
 * Checks the phone-number screen for a user logged in under a fresh id. When the device reports a
 * line number, the screen saves it on the backend user, removes the missing-phone notification and
 * finishes with RESULT_OK. When the device reports none, the screen finishes with RESULT_CANCELED.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetPhoneActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void verifiedPhoneIsSavedOnTheUserAndTheMissingPhoneNotificationGoes() throws Exception {
        // The nanoTime suffix makes each run log in as a new user, so the phone field read back
        // below can only come from this run.
        String userId = Backend.logIn("fb-phone-" + System.nanoTime()).getObjectId();
        NotificationManagerUtil.getInstance().showMissingPhoneNumberNotification(app, 0);
        // The screen reads the number from the shadowed TelephonyManager; the second test sets
        // none, which leads to RESULT_CANCELED.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");

        SetPhoneActivity setPhone = Robolectric.buildActivity(SetPhoneActivity.class).setup().get();
        setPhone.findViewById(R.id.activity_set_phone_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(setPhone).getResultCode());
        // No notification may remain under id 2 once the number is verified.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
        // The backend save can land after the click, so the user record is polled until its phone
        // field matches.
        Device.waitFor(() -> "+15550100".equals(Backend.request("GET", "users/" + userId, null).optString("phone")));
    }

    @Test
    public void phoneThatCannotBeVerifiedCancels() throws Exception {
        Backend.logIn("fb-nophone-" + System.nanoTime());
        SetPhoneActivity setPhone = Robolectric.buildActivity(SetPhoneActivity.class).setup().get();
        setPhone.findViewById(R.id.activity_set_phone_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setPhone).getResultCode());
    }
}
