/*
 * Sends the install-referrer broadcast to the app with URL-encoded referrer values, then reads the
 * current installation's backend record to see which fields were written. Referrers without a
 * usable referral code must write nothing; a well-formed one writes the code and the campaign.
 */
package com.veltero.access.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseInstallation;
import com.veltero.access.Backend;
import com.veltero.access.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteReferrerReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private JSONObject installation() throws Exception {
        // getJSONObject(0) throws if no installation row exists, which is why the test saves the
        // installation first.
        return Backend.find("_Installation", "installationId", ParseInstallation.getCurrentInstallation().getInstallationId()).getJSONObject(0);
    }

    private void installReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        Device.idle();
    }

    @Test
    public void installReferrerWritesTheReferralCodeAndCampaignOnTheInstallation() throws Exception {
        ParseInstallation.getCurrentInstallation().save();
        installReferrer("utm_source%3Dfriends");
        // The sleep leaves time for an asynchronous save before the test asserts that the field is
        // still absent.
        Thread.sleep(300);
        assertFalse(installation().has("userReferralCode"));
        installReferrer("userReferralCode%3DMH%2"); // a malformed escape leaves nothing to write
        assertFalse(installation().has("userReferralCode"));

        // %3D and %26 decode to = and &, giving the two pairs whose values are asserted below.
        installReferrer("userReferralCode%3DMH42%26utm_campaign%3Dspring");
        // The write happens asynchronously, so the test polls until the field appears.
        Device.waitFor(() -> installation().has("userReferralCode"));
        assertEquals("MH42", installation().getString("userReferralCode"));
        assertEquals("spring", installation().getString("utm_campaign"));
    }
}
