/*
 * Checks per-hotspot state kept by WifiAutoConnectUtils, keyed on SSID and BSSID. The
 * password-expired count turns expired on its third increment and resets on clear. A self block
 * lapses once its stored expiration has passed. The block, pass code and unblocked flags apply to
 * one BSSID only and are cleared one by one.
 */
package com.veltero.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veltero.core.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WifiAutoConnectUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordCountsAsExpiredFromTheThirdFailureUntilCleared() {
        WifiAutoConnectUtils.incrementPasswordExpiredCountForWifi(context, "Cafe", "aa:bb");
        WifiAutoConnectUtils.incrementPasswordExpiredCountForWifi(context, "Cafe", "aa:bb");
        // Two increments are not yet enough, so the limit is crossed on the third.
        assertFalse(WifiAutoConnectUtils.isPasswordExpiredForWifi(context, "Cafe", "aa:bb"));

        WifiAutoConnectUtils.incrementPasswordExpiredCountForWifi(context, "Cafe", "aa:bb");
        assertTrue(WifiAutoConnectUtils.isPasswordExpiredForWifi(context, "Cafe", "aa:bb"));
        // Same SSID but another BSSID stays unexpired, so the count is not shared per network
        // name.
        assertFalse(WifiAutoConnectUtils.isPasswordExpiredForWifi(context, "Cafe", "cc:dd"));

        WifiAutoConnectUtils.clearPasswordExpiredForWifi(context, "Cafe", "aa:bb");
        assertFalse(WifiAutoConnectUtils.isPasswordExpiredForWifi(context, "Cafe", "aa:bb"));
    }

    @Test
    public void selfBlockLastsADay() {
        WifiAutoConnectUtils.storeUserBlockedHimselfFromWifiExpirationDate(context, "Cafe", "aa:bb");
        assertTrue(WifiAutoConnectUtils.hasUserBlockedHimselfFromWifi(context, "Cafe", "aa:bb"));

        // the expiration date as it stands 24 hours and a minute later
        Utils.storeDate(context, "WifiAutoConnectUtils", "auth_Cafe_aa:bb",
                new Date(System.currentTimeMillis() - 60 * 1000), TimeZone.getDefault());
        // The test overwrites the stored expiration with one a minute in the past, writing under
        // preferences "WifiAutoConnectUtils" and key "auth_Cafe_aa:bb". This backdating only works
        // while the class keeps that file and key.
        assertFalse(WifiAutoConnectUtils.hasUserBlockedHimselfFromWifi(context, "Cafe", "aa:bb"));
    }

    @Test
    public void blockUnblockAndPassCodeArePerHotspot() {
        WifiAutoConnectUtils.storeBlockUserFromWifi(context, "Cafe", "aa:bb", true);
        WifiAutoConnectUtils.storeValidPassCodeForWifi(context, "Cafe", "aa:bb", "4711");
        assertTrue(WifiAutoConnectUtils.isUserBlockedFromWifi(context, "Cafe", "aa:bb"));
        // The block stored for aa:bb does not show for cc:dd under the same SSID.
        assertFalse(WifiAutoConnectUtils.isUserBlockedFromWifi(context, "Cafe", "cc:dd"));
        assertEquals("4711", WifiAutoConnectUtils.readValidPassCodeForWifi(context, "Cafe", "aa:bb"));

        WifiAutoConnectUtils.clearUserBlocked(context, "Cafe", "aa:bb");
        WifiAutoConnectUtils.clearPassCode(context, "Cafe", "aa:bb");
        WifiAutoConnectUtils.setIsUnblocked(context, "Cafe", "aa:bb");
        assertFalse(WifiAutoConnectUtils.isUserBlockedFromWifi(context, "Cafe", "aa:bb"));
        // A cleared pass code reads back as the empty string, not null.
        assertEquals("", WifiAutoConnectUtils.readValidPassCodeForWifi(context, "Cafe", "aa:bb"));
        assertTrue(WifiAutoConnectUtils.isUnBlocked(context, "Cafe", "aa:bb"));

        WifiAutoConnectUtils.clearIsUnblocked(context, "Cafe", "aa:bb");
        // clearIsUnblocked resets only the flag that setIsUnblocked set, leaving it false again.
        assertFalse(WifiAutoConnectUtils.isUnBlocked(context, "Cafe", "aa:bb"));
    }
}
