/*
 * Robolectric tests of the login screen's Facebook and Google paths, driven by answering each
 * started-for-result activity with receiveResult. The first test creates the backend user ahead of
 * time and runs a Facebook login through the whole chain: backend login, an installation linked to
 * the user, the started services, then the set-phone screen. It ends back on the home screen to
 * see the name that was synced. The other tests cover a cancelled Facebook login, a Google login
 * from an account placed in the shadow AccountManager, a Google token the backend refuses, a
 * cancelled account picker and a device without Play services. Each failure case shows the
 * matching error toast, and the login buttons become visible again.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.login.FacebookLoginAnswer;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.parse.ParseUser;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void facebookLoginSyncsThenAsksForThePhoneAndHomeShowsTheUser() throws Exception {
        String facebookId = "fb-" + System.nanoTime();
        // The user is created with authData for this Facebook id, so the later login with the same
        // id resolves to this objectId, as checked after the sync. Its token differs from the one
        // the login returns later.
        String userId = Backend.request("POST", "users", Backend.json("authData", Backend.json("facebook",
                Backend.json("id", facebookId, "access_token", "first")))).getString("objectId");
        // The name set here is what the drawer header must show at the end.
        Backend.update("_User", userId, "facebookName", "Grace Hopper");
        // With no current user, the home screen starts the login for a result. That request intent
        // is kept so the result can be delivered back at the end.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult loginRequest = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup();
        LoginActivity login = loginScreen.get();

        loginScreen.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
        ((ViewPager) login.findViewById(R.id.activity_login_intro_pager)).setCurrentItem(2);
        // With page 2 selected, dot 0 shows the filled circle and dot 2 the open circle, so the
        // open glyph marks the current page.
        assertEquals(glyph(FontAwesomeIcons.fa_circle), ((TextView) login.findViewById(R.id.activity_login_intro_pager_dot_0)).getText().toString());
        assertEquals(glyph(FontAwesomeIcons.fa_circle_o), ((TextView) login.findViewById(R.id.activity_login_intro_pager_dot_2)).getText().toString());

        login.findViewById(R.id.activity_login_facebook_login).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // FacebookLoginAnswer.token builds the result intent for this request, carrying the
        // Facebook id and a new token.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                FacebookLoginAnswer.token(facebook.intent, facebookId, "facebook-token"));
        // The login and sync run asynchronously, so the test waits until a user is current and a
        // service has been started.
        Device.waitFor(() -> ParseUser.getCurrentUser() != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
        // Logging in links an installation row on the backend to the user through a pointer.
        Device.waitFor(() -> Backend.find("_Installation", "user", Backend.pointer("_User", userId)).length() == 1);

        // Running the started services lets the sync finish, after which the login moves on to the
        // set-phone screen.
        Device.runStartedServices();
        ShadowActivity.IntentForResult setPhone = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SetPhoneActivity.class.getName(), setPhone.intent.getComponent().getClassName());
        // An OK result from the set-phone screen, even with no data, makes the login screen finish
        // with OK.
        shadowOf(login).receiveResult(setPhone.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Passing OK back to the home screen makes it load the user, whose synced name the header
        // then shows.
        shadowOf(home).receiveResult(loginRequest.intent, Activity.RESULT_OK, null);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        assertEquals("Grace Hopper", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawer_header_username)).getText().toString());
    }

    /**
     * The dot TextViews hold the icon's single character, so it is compared as a one-character
     * string.
     */
    private static String glyph(FontAwesomeIcons icon) {
        return String.valueOf(icon.character());
    }

    @Test
    public void cancelledFacebookLoginShowsTheErrorAndTheButtonsAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_facebook_login).performClick();
        // While the Facebook login runs, the login buttons' layout is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.activity_login_content_layout).getVisibility());

        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.login_facebook_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_content_layout).getVisibility());
        assertNotNull(login.findViewById(R.id.activity_login_facebook_login));
    }

    @Test
    public void googleLoginWithTheDevicesAccountTokenGoesOnToTheSync() throws Exception {
        // A per-run token avoids reusing one that a previous run cached.
        Account account = googleAccount("ada@example.com", "google-token-" + System.nanoTime());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_google_login).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // The picker returns only the account name; the login looks up that account's token and
        // its accountId from the AccountManager.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));

        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // googleId is "google-" plus the account name, which is the accountId user data that
        // googleAccount stores.
        assertEquals("google-" + account.name, ParseUser.getCurrentUser().getString("googleId"));
    }

    @Test
    public void googleTokenThatTheBackendRefusesIsClearedAndAskedForAgain() throws Exception {
        Account account = googleAccount("bob@example.com", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_google_login).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));

        // the refused token is gone, so asking again finds none and the login reports the error
        Device.waitFor(() -> login.getString(R.string.login_google_error).equals(ShadowToast.getTextOfLatestToast()));
        // peekAuthToken reads only the cached token, so null shows the login invalidated the
        // refused token; no user is logged in either.
        assertNull(AccountManager.get(login).peekAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.profile"));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void cancelledAccountPickerReportsTheGoogleError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_google_login).performClick();
        // A cancelled picker gives the same Google error as a failed login.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.login_google_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_content_layout).getVisibility());

        // without Play services the login reports the error too, and the buttons come back
        shadowOf(login.getPackageManager()).removePackage("com.google.android.gms");
        // Resetting the toasts makes the next assertion see only the toast from the second click,
        // not the one left by the cancelled picker.
        ShadowToast.reset();
        login.findViewById(R.id.activity_login_google_login).performClick();
        assertEquals(login.getString(R.string.login_google_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_content_layout).getVisibility());
    }

    /* A Google account on the device, with its token for the profile scope and its account id */
    private static Account googleAccount(String name, String token) {
        // The scope string must be the one the login asks for, or no cached token is found; the
        // accountId stored here becomes the user's googleId.
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(name, "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.profile", token);
        accounts.setUserData(account, "accountId", "google-" + name);
        return account;
    }
}
