/*
 * Checks that a user blocked from a hotspot can lift the block only with the pass code stored for
 * it. The test stores the block and pass code, posts the blocked notification, and opens the
 * unblock screen from that notification's content intent, as a tap on it would. Wrong codes leave
 * the block in place and show an error. The right code clears the block and the stored code, marks
 * the hotspot unblocked, removes the notification and finishes.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.core.WifiAccessPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnblockUserActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyThePassCodeOfTheBlockLiftsIt() throws Exception {
        // A fresh login id per run keeps state from earlier runs out of this one.
        Backend.logIn("fb-unblock-" + System.nanoTime());
        WifiAccessPoint hotspot = Hotspots.model("Cafe Uno", "cafe", "dd:00:00:00:00:01");
        WifiAutoConnectUtils.storeBlockUserFromWifi(app, "cafe", "dd:00:00:00:00:01", true);
        WifiAutoConnectUtils.storeValidPassCodeForWifi(app, "cafe", "dd:00:00:00:00:01", "4711");
        NotificationManagerUtil.getInstance().showUserBlockedNotification(app, hotspot);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        UnblockUserActivity unblock = Robolectric.buildActivity(UnblockUserActivity.class,
                shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent()).setup().get();
        EditText code = (EditText) unblock.findViewById(R.id.content_unblock_user_editText);
        View wrong = unblock.findViewById(R.id.content_unblock_user_wrong_pass_msg);
        // Both an empty code and a wrong one must show the wrong-code message and keep the block.
        for (String attempt : new String[]{"", "1234"}) {
            code.setText(attempt);
            Device.tap(unblock.getWindow().getDecorView(), "Unblock");
            assertEquals(View.VISIBLE, wrong.getVisibility());
            assertTrue(WifiAutoConnectUtils.isUserBlockedFromWifi(app, "cafe", "dd:00:00:00:00:01"));
        }

        code.setText("4711");
        Device.tap(unblock.getWindow().getDecorView(), "Unblock");
        assertFalse(WifiAutoConnectUtils.isUserBlockedFromWifi(app, "cafe", "dd:00:00:00:00:01"));
        // The stored pass code is cleared to an empty string once it has been used.
        assertEquals("", WifiAutoConnectUtils.readValidPassCodeForWifi(app, "cafe", "dd:00:00:00:00:01"));
        assertTrue(WifiAutoConnectUtils.isUnBlocked(app, "cafe", "dd:00:00:00:00:01"));
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(unblock.isFinishing());
    }
}
