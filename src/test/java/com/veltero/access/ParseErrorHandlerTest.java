/*
 * Checks that a revoked session ends the login. After the user's _Session row is deleted on the
 * server, running the sync service must clear the current user in both Parse and UserUtil. It must
 * also start the home intent (ACTION_MAIN with CATEGORY_HOME).
 */
package com.veltero.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseUser;
import com.veltero.access.services.WifiAccessPointSyncService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseErrorHandlerTest {

    @Test
    public void invalidSessionTokenLogsTheUserOutAndGoesHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ParseUser user = Backend.logIn("fb-revoked-" + System.nanoTime());
        // The token is stored locally before it is revoked, so the app ends up holding a token the
        // server no longer accepts.
        UserUtil.getInstance().storeCurrentUserSessionTokenLocally();
        // DELETE needs the session's objectId, so the row is looked up by its token and the first
        // result is taken.
        JSONArray sessions = Backend.find("_Session", "sessionToken", user.getSessionToken());
        Backend.request("DELETE", "classes/_Session/" + sessions.getJSONObject(0).getString("objectId"), null);

        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        // The sync's backend call is where the dead token meets the server; runStartedServices
        // runs that service to its end.
        Device.runStartedServices();

        assertNull(ParseUser.getCurrentUser());
        assertNull(UserUtil.getInstance().getCurrentUser());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
