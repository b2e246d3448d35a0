package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Collections;
import java.util.Date;

/**
 * Plays Facebook's side of a login: the answer that the SDK's FacebookActivity hands back for
 * the login request that the app started.
 */
public class FacebookLoginAnswer {

    /**
     * Answers the request carried in loginRequest. The token gets the request's permissions and no
     * declined ones, and it expires 60 days from now.
     */
    public static Intent token(Intent loginRequest, String userId, String token) {
        LoginClient.Request request = loginRequest.getParcelableExtra(LoginFragment.EXTRA_REQUEST);
        // The 60L keeps the product in long arithmetic. 60 days is 5,184,000,000 ms, which is
        // beyond the int range.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId,
                request.getPermissions(), Collections.<String>emptySet(), AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000), new Date());
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}
