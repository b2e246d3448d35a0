/*
 * Keeps the signed-in Parse user available and reads profile data from it through one shared
 * instance. getCurrentUser is the entry point for the other methods. It returns the library's
 * cached user or, failing that, restores a session from a token that
 * storeCurrentUserSessionTokenLocally saved in shared preferences. setContext must be called
 * before logout, inviteFriends, storeCurrentUserSessionTokenLocally, or any getCurrentUser call
 * that falls back to the token, because these dereference the stored context. Name, first-name and
 * picture lookups prefer the Facebook-linked fields and fall back to the Google ones.
 */
package com.veltero.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.veltero.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserUtil {
    /**
     * The session token is written here by storeCurrentUserSessionTokenLocally, read by
     * getCurrentUserSessionToken and removed on logout.
     */
    private static final String CURRENT_USER_SESSION_TOKEN_KEY = "currentUserSessionToken";
    private static final String PREFS_NAME = "com.veltero.access.CURRENT_USER";
    private static UserUtil mInstance = new UserUtil();

    /**
     * Null until setContext runs, and setContext is the only place that assigns it.
     */
    private Context mContext = null;

    private UserUtil() {

    }

    public void setContext(Context context) {
        mContext = context;
    }

    public static UserUtil getInstance() {
        return mInstance;
    }

    /**
     * Uses the saved token only when the library has no cached user. ParseUser.become runs
     * synchronously on the calling thread, so this can block on the network. If it throws, the
     * error goes to ParseErrorHandler and null is returned.
     */
    public ParseUser getCurrentUser() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            String sessionToken = getCurrentUserSessionToken();
            if (sessionToken != null && sessionToken.length() > 0) {
                try {
                    user = ParseUser.become(sessionToken);
                } catch (ParseException e) {
                    ParseErrorHandler.handleParseError(e);
                }
            }
        }
        return user;
    }

    /**
     * Clears the saved token before logging out, so that a later getCurrentUser cannot restore the
     * old session. It then exits the app through Utils.
     */
    public void logout() {
        clearCurrentUserSessionToken();
        ParseUser.logOut();
        Utils.exitApp(mContext);
    }

    /**
     * True only for a present user whose phone field is non-empty; a missing field and an empty
     * string both count as not set.
     */
    public boolean isUserLoggedInAndPhoneSet() {
        ParseUser user = getCurrentUser();
        if (user != null) {
            String userPhone = user.getString("phone");
            if (userPhone != null && userPhone.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shares the invite message plus a link through a chooser. With referral code X the link path
     * is invite/X; with no user or no code it is downloads/access.
     */
    public void inviteFriends(Activity activity) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http").authority("www.invite-host.example");
        ParseUser user = getCurrentUser();
        String referralCode = null;
        if (user != null) {
            referralCode = user.getString("referralCode");
        }
        if (referralCode != null) {
            builder.appendPath("invite").appendPath(referralCode);
        } else {
            builder.appendPath("downloads").appendPath("access");
        }

        String referralUrl = builder.build().toString();
        final String msg = mContext.getString(R.string.user_util_invite_msg);
        final String inviteString = msg + "\n" + referralUrl;

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, inviteString);
        activity.startActivity(Intent.createChooser(intent, mContext.getResources().getText(R.string.share_intent_chooser_title)));
    }

    /**
     * Returns an empty string when neither linked profile is set. If an id is set but the name
     * field is absent, getString gives null, so callers can still receive null.
     */
    public String getName(ParseUser user) {
        String name = "";
        if (isFacebookProfileSet(user)) {
            name = user.getString("facebookName");
        } else if (isGoogleProfileSet(user)) {
            name = user.getString("googleName");
        }
        return name;
    }

    public String getFirstName(ParseUser user) {
        String firstName = "";
        if (isFacebookProfileSet(user)) {
            firstName = user.getString("facebookFirstName");
        } else if (isGoogleProfileSet(user)) {
            firstName = user.getString("googleFirstName");
        }
        return firstName;
    }

    /**
     * For a Facebook-linked user the URL is built from facebookId and the requested size, so 200
     * by 100 pixels appends width=200&height=100. For Google the stored picture URL is returned as
     * is and the size is ignored.
     */
    public String getProfilePicture(ParseUser user, int widthInPx, int heightInPx) {
        String profilePicture = "";
        if (isFacebookProfileSet(user)) {
            profilePicture = "http://graph.facebook.com/" + user.getString("facebookId") + "/picture?type=large&width=" + widthInPx + "&height=" + heightInPx;
        } else if (isGoogleProfileSet(user)) {
            profilePicture = user.getString("googlePicture");
        }
        return profilePicture;
    }

    /**
     * Counts as set only when the id key exists with a non-null string value; a null user gives
     * false.
     */
    public boolean isFacebookProfileSet(ParseUser user) {
        return user != null && user.has("facebookId") && user.getString("facebookId") != null;
    }

    public boolean isGoogleProfileSet(ParseUser user) {
        return user != null && user.has("googleId") && user.getString("googleId") != null;
    }

    /**
     * Saves the token so that a later getCurrentUser can call become with it. Nothing is written
     * when there is no user or the token is empty.
     */
    public void storeCurrentUserSessionTokenLocally() {
        ParseUser user = getCurrentUser();
        if (user != null && user.getSessionToken() != null && user.getSessionToken().length() > 0) {
            Utils.storeString(mContext, PREFS_NAME, CURRENT_USER_SESSION_TOKEN_KEY, user.getSessionToken());
        }
    }

    /**
     * Adds this device's Wi-Fi MAC to the user's wifiMacAddresses list. It compares
     * case-insensitively, so a differently cased copy is not added twice. Nothing happens when the
     * MAC lookup returns empty or there is no user.
     */
    public void storeWifiMacAddress() {
        final String wifiMacAddress = WifiManagerUtil.getInstance().getMACAddress();
        if (wifiMacAddress != null && wifiMacAddress.length() > 0) {
            ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
            if (currentUser != null) {
                final String userColumnWifiMacAddresses = "wifiMacAddresses";
                List<String> wifiMacAddresses = currentUser.getList(userColumnWifiMacAddresses);
                if (wifiMacAddresses == null) {
                    wifiMacAddresses = new ArrayList<String>();
                }
                boolean isWifiMacAddressPresent = false;
                for (int i = 0; i < wifiMacAddresses.size(); i++) {
                    if (wifiMacAddress.equalsIgnoreCase(wifiMacAddresses.get(i))) {
                        isWifiMacAddressPresent = true;
                        break;
                    }
                }
                if (!isWifiMacAddressPresent) {
                    wifiMacAddresses.add(wifiMacAddress);
                }
                // The list is put and saved in the background even when the address was already
                // present.
                currentUser.put(userColumnWifiMacAddresses, wifiMacAddresses);
                currentUser.saveInBackground();
            }
        }
    }

    private void clearCurrentUserSessionToken() {
        Utils.clearKey(mContext, PREFS_NAME, CURRENT_USER_SESSION_TOKEN_KEY);
    }

    /**
     * Returns null when no token has been stored, and getCurrentUser treats that as no session.
     */
    private String getCurrentUserSessionToken() {
        return Utils.readString(mContext, PREFS_NAME, CURRENT_USER_SESSION_TOKEN_KEY, null);
    }
}
