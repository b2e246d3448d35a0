/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

/**
 * Google sign-in through the platform AccountManager: the device's Google accounts, their
 * tokens and their "accountId" user data decide each answer.
 */
public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String KEY_ACCOUNT_ID = "accountId";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesAvailabilityException(status, "GooglePlayServicesNotAvailable", null);
        }
        try {
            String token = AccountManager.get(context).blockingGetAuthToken(getAccount(context, accountName), scope, false);
            // A token that needs the user's consent comes back null here and gives a plain
            // GoogleAuthException, unlike Play services, which throws UserRecoverableAuthException
            // carrying an intent to ask for that consent.
            if (token == null) {
                throw new GoogleAuthException("NeedPermission");
            }
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        String accountId = AccountManager.get(context).getUserData(getAccount(context, accountName), KEY_ACCOUNT_ID);
        if (accountId == null) {
            throw new GoogleAuthException("No account id for " + accountName);
        }
        return accountId;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }

    private static Account getAccount(Context context, String accountName) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
