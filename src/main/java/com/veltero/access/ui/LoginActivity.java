/*
 * Runs the sign-in screen: a four-page intro pager with dot indicators, plus Facebook and Google
 * sign-in, each ending in a Parse user login that blocks inside an AsyncTask. Whichever path
 * succeeds, showLoadedState stores the session token, links the Parse installation to the user and
 * starts a wakeful WiFi access point sync. onSyncComplete then opens SetPhoneActivity or finishes
 * with RESULT_OK. Google sign-in loops through onActivityResult: pick an account, fetch a token,
 * and on a recoverable error launch a resolution screen whose OK result re-enters
 * getGoogleAccessToken. updateStatusMessage swaps the content and status layouts, and back presses
 * do nothing.
 */
package com.veltero.access.ui;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.services.WifiAccessPointSyncService;
import com.veltero.core.Analytics;
import com.veltero.core.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

public class LoginActivity extends BaseActivity
{
    public static final String TAG = "LoginActivity";
    /**
     * Keys of the auth data map handed to ParseUser.logInWithInBackground; the Facebook path fills
     * all three, the Google path only id and access_token.
     */
    private static final String KEY_USER_ID = "id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRATION_DATE = "expiration_date";
    /**
     * Passed to GoogleAuthUtil.getToken; the "oauth2:" prefix asks for an OAuth2 access token
     * covering the listed scope.
     */
    private static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private static final String GOOGLE_PROFILE_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";

    /**
     * Formats the Facebook token expiry with milliseconds and a literal 'Z' suffix, so it must run
     * in UTC; the static block below fixes its zone.
     */
    private static final DateFormat PRECISE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Request codes that onActivityResult uses to tell results apart; they must stay distinct from
     * each other and from SET_PHONE_ACTIVITY_REQUEST_CODE.
     */
    private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 3;
    private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 4;
    private static final int REQUEST_CODE_GOOGLE_ACCOUNT_SELECT = 2;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES_UNAVAILABLE = 5;
    // values as defined by us
    private static final int SET_PHONE_ACTIVITY_REQUEST_CODE = 1;

    static {
        // The literal 'Z' in the pattern labels the time as UTC, so the zone is pinned to zero
        // offset; otherwise local time would be printed with a Z.
        PRECISE_DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    private ViewPager mViewPager;
    private TextView mPagerDot0;
    private TextView mPagerDot1;
    private TextView mPagerDot2;
    private TextView mPagerDot3;
    private Button mFacebookSignInButton;
    private SignInButton mGoogleLoginButton;
    /**
     * Exactly one of the content and status layouts is visible at a time; updateStatusMessage
     * switches between them.
     */
    private ViewGroup mContentLayout;
    private ViewGroup mStatusLayout;
    private TextView mStatusTextView;

    /**
     * Makes the post-login work in showLoadedState run at most once per activity instance, even if
     * success is reported again.
     */
    private boolean hasLoginSuccessCalled = false;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Null until the account picker returns; getGoogleAccessToken treats null as the signal to
     * show the picker, and retries reuse the stored name without prompting again.
     */
    private String mGoogleSelectedAccountName;

    /**
     * Created in setupFacebookLogin; onActivityResult hands it every result so the Facebook SDK
     * can deliver the login outcome to the registered callback.
     */
    private CallbackManager mFacebookCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Analytics.getInstance().trackEvent("Login Screen Visible", null);

        mViewPager = (ViewPager)findViewById(R.id.activity_login_intro_pager);
        mPagerDot0 = (TextView)findViewById(R.id.activity_login_intro_pager_dot_0);
        mPagerDot1 = (TextView)findViewById(R.id.activity_login_intro_pager_dot_1);
        mPagerDot2 = (TextView)findViewById(R.id.activity_login_intro_pager_dot_2);
        mPagerDot3 = (TextView)findViewById(R.id.activity_login_intro_pager_dot_3);
        TextView tosTextView = (TextView)findViewById(R.id.activity_login_intro_tos);
        mFacebookSignInButton = (Button)findViewById(R.id.activity_login_facebook_login);
        mGoogleLoginButton = (SignInButton)findViewById(R.id.activity_login_google_login);
        mContentLayout = (ViewGroup)findViewById(R.id.activity_login_content_layout);
        mStatusLayout = (ViewGroup)findViewById(R.id.activity_login_status_layout);
        mStatusTextView = (TextView)findViewById(R.id.activity_login_status_text);

        // The adapter supplies four intro pages, and the listener keeps the dot indicators in step
        // with the selected page.
        FragmentPagerAdapter fragmentPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(fragmentPagerAdapter);
        mOnPageChangeListener = new IntroPageChangeListener();
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Makes links inside the terms-of-service text clickable.
        tosTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both setup calls attach listeners to buttons, so they must come after the findViewById
        // lookups above.
        setupFacebookLogin();
        setupGoogleLogin();
    }

    @Override
    protected void showLoadingState(String loadingMessage) {
        super.showLoadingState(loadingMessage);
        updateStatusMessage(loadingMessage);
    }

    @Override
    protected void showErrorState(String errorMessage) {
        // Passing null restores the content layout, so the login buttons are usable again after a
        // failure.
        super.showErrorState(errorMessage);
        updateStatusMessage(null);
    }

    @Override
    protected void showLoadedState() {
        if (!hasLoginSuccessCalled) {
            hasLoginSuccessCalled = true;

            // The session token is stored before the current user is read and linked to the
            // installation.
            UserUtil.getInstance().storeCurrentUserSessionTokenLocally();
            ParseUser currentUser = UserUtil.getInstance().getCurrentUser();

            if(currentUser != null) {
                // Tags crash reports with the user's object id and records the user on this
                // device's Parse installation, which is saved in the background.
                Crashlytics.setUserIdentifier(currentUser.getObjectId());
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                installation.put("user", currentUser);
                installation.saveInBackground();
            }

            updateStatusMessage(getString(R.string.login_initializing));
            // The sync receiver is registered before the service starts; onSyncComplete
            // unregisters it.
            registerSyncBroadcastReceiver();
            Intent intent = new Intent(LoginActivity.this, WifiAccessPointSyncService.class);
            // WakefulIntentService keeps the device awake while the sync service does its work.
            WakefulIntentService.sendWakefulWork(this, intent);
        }
    }

    @Override
    protected void onSyncComplete(Intent intent) {
        Log.d(TAG, "onSyncComplete");
        unRegisterSyncBroadcastReceiver();
        Analytics.getInstance().trackEvent("OTP Verification Start", null);

        // Without a phone number the user goes to SetPhoneActivity, whose OK result
        // onActivityResult handles with the same finishing steps as the else branch.
        if (!UserUtil.getInstance().isUserLoggedInAndPhoneSet())
        {
            Intent setPhoneNumberIntent = new Intent(LoginActivity.this, SetPhoneActivity.class);
            startActivityForResult(setPhoneNumberIntent, SET_PHONE_ACTIVITY_REQUEST_CODE);
        }
        else
        {
            Analytics.getInstance().trackEvent("OTP Verification Complete", null);
            Analytics.getInstance().setUser(UserUtil.getInstance().getCurrentUser());
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook callback manager before the request code is
        // checked, because the SDK login screen returns through this method.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the phone screen finishes; any other result for that request code
        // matches no branch and leaves the screen open.
        if(requestCode == SET_PHONE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Analytics.getInstance().trackEvent("OTP Verification Complete", null);
            Analytics.getInstance().setUser(UserUtil.getInstance().getCurrentUser());
            setResult(RESULT_OK);
            finish();
        } else if(requestCode == REQUEST_CODE_GOOGLE_ACCOUNT_SELECT) {
            if (resultCode == RESULT_OK) {
                mGoogleSelectedAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getGoogleAccessToken();
            } else if (resultCode == RESULT_CANCELED) {
                onGoogleLoginError(getString(R.string.login_activity_select_google_account_error));
            }
        } else if(requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            if (resultCode == RESULT_OK) {
                getGoogleAccessToken();
            } else {
                onGoogleLoginError(getString(R.string.login_activity_select_google_account_error));
            }
        }
    }

    @Override
    protected void onDestroy() {
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        super.onDestroy();
    }

    /**
     * Launches the account picker only when Play services is usable, and its result returns with
     * REQUEST_CODE_GOOGLE_ACCOUNT_SELECT; otherwise the error state is shown, after a fix-up
     * dialog if isGooglePlayServicesAvailable raised one.
     */
    private void pickGoogleUserAccount() {
        if(isGooglePlayServicesAvailable()) {
            // Limits the picker to Google accounts; false for alwaysPromptForAccount lets the
            // picker skip the prompt when the choice is unambiguous.
            Intent accountPickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null);
            startActivityForResult(accountPickerIntent, REQUEST_CODE_GOOGLE_ACCOUNT_SELECT);
        } else {
            onGoogleLoginError("Google Play services unavailable");
        }
    }

    /**
     * Entered from the picker result, from recovery results and from the invalid-token retry;
     * without a chosen account it falls back to the picker.
     */
    private void getGoogleAccessToken() {
        if(mGoogleSelectedAccountName == null) {
            pickGoogleUserAccount();
        } else {
            GoogleLoginAsyncTask googleLoginAsyncTask = new GoogleLoginAsyncTask(this);
            googleLoginAsyncTask.execute(mGoogleSelectedAccountName);
        }
    }

    /**
     * Resets every dot to the filled icon, then gives only the current page the outline icon; an
     * index outside 0 to 3 leaves all four filled.
     */
    private void activateDotAtPosition(int currentPageIndex) {
        mPagerDot0.setText("{fa-circle}");
        mPagerDot1.setText("{fa-circle}");
        mPagerDot2.setText("{fa-circle}");
        mPagerDot3.setText("{fa-circle}");

        if(currentPageIndex == 0)
            mPagerDot0.setText("{fa-circle-o}");
        else if (currentPageIndex == 1)
            mPagerDot1.setText("{fa-circle-o}");
        else if (currentPageIndex == 2)
            mPagerDot2.setText("{fa-circle-o}");
        else if (currentPageIndex == 3)
            mPagerDot3.setText("{fa-circle-o}");
    }

    private void updateStatusMessage(String statusMessage) {
        // A null or empty message, as passed by showErrorState, brings the content layout back.
        if(statusMessage != null && statusMessage.length() > 0) {
            mContentLayout.setVisibility(View.GONE);
            mStatusLayout.setVisibility(View.VISIBLE);
            mStatusTextView.setText(statusMessage);
        } else {
            mStatusLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty body swallows the back press, so the user cannot leave this screen with the back
     * key.
     */
    @Override
    public void onBackPressed() {
    }

    private void setupFacebookLogin() {
        mFacebookCallbackManager = CallbackManager.Factory.create();
        // Captured so the anonymous callback and listener can pass the activity to the task and
        // the SDK.
        final LoginActivity activity = this;
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Parse login blocks on waitForCompletion, so it runs in an AsyncTask rather
                // than on the main thread.
                FacebookLoginAsyncTask facebookLoginAsyncTask = new FacebookLoginAsyncTask(activity);
                facebookLoginAsyncTask.execute(loginResult);
            }

            @Override
            public void onCancel() {
                // A user cancel is reported as a failure with an empty message.
                onFacebookLoginError("");
            }

            @Override
            public void onError(FacebookException e) {
                onFacebookLoginError(e.getLocalizedMessage());
            }
        });

        mFacebookSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading state is shown first; the SDK login result comes back through
                // onActivityResult and the callback manager.
                showLoadingState(activity.getString(R.string.login_logging_in));
                Log.d(TAG, "logging in via Facebook...");
                Map<String,Object> dimensions = new HashMap();
                dimensions.put("Type", "facebook");
                Analytics.getInstance().trackEvent("Login Start", null, dimensions);
                // Only the public_profile read permission is requested.
                LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
            }
        });
    }

    private void onFacebookLoginSuccess() {
        Log.d(TAG, "facebook login success");
        Map<String,Object> dimensions = new HashMap();
        dimensions.put("Type", "facebook");
        Analytics.getInstance().trackEvent("Login Complete", null, dimensions);
        showLoadedState();
    }

    private void onFacebookLoginError(String errorMessage) {
        Log.e(TAG, "facebook login error: " + errorMessage);
        Map<String,Object> dimensions = new HashMap();
        dimensions.put("Type", "facebook");
        // A null message leaves out the ErrorMessage dimension.
        if(errorMessage != null) {
            dimensions.put("ErrorMessage", errorMessage);
        }
        // Failures use the same event name as success and differ only by the ErrorMessage
        // dimension.
        Analytics.getInstance().trackEvent("Login Complete", null, dimensions);
        String error = getString(R.string.login_facebook_error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        showErrorState(error);
    }

    private void setupGoogleLogin() {
        final LoginActivity activity = this;
        mGoogleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingState(activity.getString(R.string.login_logging_in));
                Log.d(TAG, "logging in via Google...");
                Map<String,Object> dimensions = new HashMap();
                dimensions.put("Type", "google");
                Analytics.getInstance().trackEvent("Login Start", null, dimensions);
                pickGoogleUserAccount();
            }
        });
    }

    private void onGoogleLoginSuccess() {
        Log.d(TAG, "google login success");
        Map<String,Object> dimensions = new HashMap();
        dimensions.put("Type", "google");
        Analytics.getInstance().trackEvent("Login Complete", null, dimensions);
        showLoadedState();
    }

    private void onGoogleLoginError(String errorMessage) {
        Log.e(TAG, "google login error: " + errorMessage);
        Map<String,Object> dimensions = new HashMap();
        dimensions.put("Type", "google");
        if(errorMessage != null) {
            dimensions.put("ErrorMessage", errorMessage);
        }
        // As on the Facebook path, the failure reuses the success event name with an ErrorMessage
        // dimension, then shows a toast and the error state.
        Analytics.getInstance().trackEvent("Login Complete", null, dimensions);
        String error = getString(R.string.login_google_error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        showErrorState(error);
    }

    /**
     * Exactly four pages; positions 0 to 3 map to the four intro layouts and any other position
     * gets a blank Fragment.
     */
    private class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos) {
            if (pos == 0)
                return IntroFragment.newInstance(R.layout.intro_fragment_0);
            else if (pos == 1)
                return IntroFragment.newInstance(R.layout.intro_fragment_1);
            else if (pos == 2)
                return IntroFragment.newInstance(R.layout.intro_fragment_2);
            else if (pos == 3)
                return IntroFragment.newInstance(R.layout.intro_fragment_3);
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Only page selection matters here; it moves the active dot.
     */
    private class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            activateDotAtPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Turns a Facebook LoginResult into a Parse login on a background thread; any Parse error is
     * kept in mException and read by onPostExecute on the main thread.
     */
    private class FacebookLoginAsyncTask extends AsyncTask<LoginResult, Void, Void> {

        private LoginActivity mActivity;
        private Exception mException;

        public FacebookLoginAsyncTask(LoginActivity activity) {
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(LoginResult... params) {
            LoginResult loginResult = params[0];

            AccessToken fbAccessToken = loginResult.getAccessToken();
            Map<String, String> facebookAuthDetails = new HashMap<>();
            facebookAuthDetails.put(KEY_USER_ID, fbAccessToken.getUserId());
            facebookAuthDetails.put(KEY_ACCESS_TOKEN, fbAccessToken.getToken());
            // The expiry uses the shared UTC formatter, giving a value such as
            // yyyy-MM-dd'T'HH:mm:ss.SSS followed by Z.
            facebookAuthDetails.put(KEY_EXPIRATION_DATE, PRECISE_DATE_FORMAT.format(fbAccessToken.getExpires()));

            Task<ParseUser> parseUserTask = ParseUser.logInWithInBackground("facebook", facebookAuthDetails);
            try {
                // Blocks this worker thread until the Parse login task ends, then checks it for an
                // error.
                parseUserTask.waitForCompletion();
                if (parseUserTask.getError() != null) {
                    mException = parseUserTask.getError();
                }
            } catch (InterruptedException e) {
                // An interruption is only logged and leaves mException unset.
                Log.e(LoginActivity.TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(mException != null) {
                onFacebookLoginError(mException.getLocalizedMessage());
            } else {
                onFacebookLoginSuccess();
            }
        }
    }

    /**
     * Fetches a Google token and account id, logs into Parse with them, and ends in one of three
     * outcomes: exception, retry or success.
     */
    private class GoogleLoginAsyncTask extends AsyncTask<String, Void, Void> {

        private LoginActivity mActivity;
        private Exception mException;
        private boolean mRetryGetAccessToken;

        public GoogleLoginAsyncTask(LoginActivity activity) {
            mActivity = activity;
        }


        @Override
        protected Void doInBackground(String... accountNames) {
            String accountName = accountNames[0];

            try {
                // getToken and getAccountId block and can throw UserRecoverableAuthException or
                // GooglePlayServicesAvailabilityException, which handleGoogleException resolves
                // later.
                String accessToken = GoogleAuthUtil.getToken(mActivity, accountName, GOOGLE_SCOPE);
                String id = GoogleAuthUtil.getAccountId(mActivity, accountName);

                HashMap<String, String> googleAuthDetails = new HashMap<>();
                googleAuthDetails.put(KEY_ACCESS_TOKEN, accessToken);
                googleAuthDetails.put(KEY_USER_ID, id);

                Task<ParseUser> parseUserTask = ParseUser.logInWithInBackground("google", googleAuthDetails);
                parseUserTask.waitForCompletion();

                if(parseUserTask.getError() != null) {
                    // This exact server message means Parse rejected the token; clearing it from
                    // the cache makes the next getToken return a fresh one, and the flag makes
                    // onPostExecute call getGoogleAccessToken again.
                    if(parseUserTask.getError().getMessage() != null && parseUserTask.getError().getMessage().equalsIgnoreCase("Google auth is invalid for this user.")) {
                        GoogleAuthUtil.clearToken(mActivity, accessToken);
                        mRetryGetAccessToken = true;
                    } else {
                        mException = parseUserTask.getError();
                    }
                }
            } catch (IOException | GoogleAuthException e) {
                // Stored so handleGoogleException can pick a recovery path on the main thread.
                mException = e;
                Log.e(LoginActivity.TAG, e.getMessage(), e);
            } catch (InterruptedException e) {
                Log.e(LoginActivity.TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An exception wins over a retry, and success is reported only when neither is set.
            if(mException != null) {
                mActivity.handleGoogleException(mException);
            } else if(mRetryGetAccessToken) {
                mActivity.getGoogleAccessToken();
            } else {
                onGoogleLoginSuccess();
            }
        }
    }

    /**
     * Sorts Google failures into recovery paths; the Play services check must come first because
     * GooglePlayServicesAvailabilityException is a subclass of UserRecoverableAuthException.
     */
    public void handleGoogleException(Exception e) {
        if (e instanceof GooglePlayServicesAvailabilityException) {
            // The Google Play services APK is old, disabled, or not present.
            // Show a dialog created by Google Play services that allows
            // the user to update the APK
            int statusCode = ((GooglePlayServicesAvailabilityException)e).getConnectionStatusCode();
            // The dialog's result returns with REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, and
            // an OK result retries the token fetch.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
            dialog.show();
        } else if (e instanceof UserRecoverableAuthException) {
            // Unable to authenticate, such as when the user has not yet granted
            // the app access to the account, but the user can fix this.
            // Forward the user to an activity in Google Play services.
            Intent intent = ((UserRecoverableAuthException)e).getIntent();
            // The result returns with REQUEST_CODE_RECOVER_FROM_AUTH_ERROR and is handled like the
            // Play services case.
            startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
        } else {
            // Any other exception ends the attempt with the Google error state.
            onGoogleLoginError(e.getLocalizedMessage());
        }
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS; a user-resolvable status also shows Google's
     * fix-up dialog, and an unresolvable one just returns false.
     */
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int status = googleAPI.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(status)) {
                googleAPI.getErrorDialog(this, status, REQUEST_GOOGLE_PLAY_SERVICES_UNAVAILABLE).show();
            }
            return false;
        }
        return true;
    }
}
