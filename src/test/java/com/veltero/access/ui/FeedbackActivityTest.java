/*
 * Robolectric tests of the feedback screen, opened through the content intent of the disconnected
 * notification. The rate helper fills both rating bars and the comment and taps Send. A good
 * rating is checked on the backend as one Review row found by a per-run SSID. It then leads to an
 * invite dialog, whose button starts a share chooser that ends with the user's referral link. A
 * poor rating closes the screen without showing any dialog.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.core.WifiAccessPoint;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /* The feedback screen as the disconnect notification opens it */
    private FeedbackActivity openFromDisconnectNotification(String ssid) {
        // The SSID comes from the caller so that the Review query can match only the row this run
        // uploads.
        WifiAccessPoint hotspot = Hotspots.model("Cafe Uno", ssid, "cc:00:00:00:00:01");
        NotificationManagerUtil.getInstance().showDisconnectedConnectedNotification(app, null, hotspot);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // contentIntent is the tap on the notification body rather than one of its actions, and
        // its saved intent carries the hotspot to the screen.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /**
     * Ratings are floats, as RatingBar takes them. Send is found by its visible label, so the form
     * must be filled before the tap.
     */
    private static void rate(FeedbackActivity feedback, float wifi, float business, String comment) {
        ((RatingBar) feedback.findViewById(R.id.content_feedback_wifi_ratingBar)).setRating(wifi);
        ((RatingBar) feedback.findViewById(R.id.content_feedback_business_ratingBar)).setRating(business);
        ((EditText) feedback.findViewById(R.id.content_feedback_comment_box)).setText(comment);
        Device.tap(feedback.getWindow().getDecorView(), "Send");
    }

    @Test
    public void goodFeedbackIsUploadedWithBothRatingsAndInvitesFriends() throws Exception {
        String ssid = "feedback-" + System.nanoTime();
        String me = Backend.logIn("fb-feedback-" + System.nanoTime()).getObjectId();
        // The referral code is written on the backend and then fetched into the current user,
        // because the share text checked below must end with this code.
        Backend.update("_User", me, "referralCode", "MH42");
        com.parse.ParseUser.getCurrentUser().fetch();
        FeedbackActivity feedback = openFromDisconnectNotification(ssid);
        rate(feedback, 4, 2, "Fast Wi-Fi, slow coffee");

        // The upload is asynchronous, so the test polls until exactly one Review with this SSID
        // exists before reading it.
        Device.waitFor(() -> Backend.find("Review", "ssid", ssid).length() == 1);
        JSONArray reviews = Backend.find("Review", "ssid", ssid);
        // A delta of 0 means the ratings must come back exactly as set: 4 for Wi-Fi and 2 for the
        // business.
        assertEquals(4, reviews.getJSONObject(0).getDouble("wifiRating"), 0);
        assertEquals(2, reviews.getJSONObject(0).getDouble("businessRating"), 0);
        assertEquals("Fast Wi-Fi, slow coffee", reviews.getJSONObject(0).getString("comment"));
        // The review points at the logged-in user through its objectId.
        assertEquals(me, reviews.getJSONObject(0).getJSONObject("user").getString("objectId"));

        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        Device.tap(invite.getWindow().getDecorView(), "Invite friends");
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent holds the
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.invite-host.example/invite/MH42"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void poorFeedbackClosesWithoutTheInvite() throws Exception {
        Backend.logIn("fb-poor-" + System.nanoTime());
        FeedbackActivity feedback = openFromDisconnectNotification("poor-" + System.nanoTime());
        // Ratings of 2 and 1 count as poor: no dialog appears during this test and the screen
        // still finishes.
        rate(feedback, 2, 1, "");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(feedback.isFinishing());
    }
}
