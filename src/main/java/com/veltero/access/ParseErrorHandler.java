/*
 * Logs each Parse exception with its message and stack trace, then logs the current user out
 * through the UserUtil singleton when the error code reports an invalid session token.
 */
package com.veltero.access;

import com.parse.ParseException;
import com.veltero.core.Log;

public class ParseErrorHandler {

    private static final String TAG = "ParseErrorHandler";

    public static void handleParseError(ParseException e) {
        Log.e(TAG, e.getMessage(), e);

        // Every other error code has no case here, so it is only logged.
        switch (e.getCode()) {
            case ParseException.INVALID_SESSION_TOKEN:
                handleInvalidSessionToken();
                break;
        }
    }


    private static void handleInvalidSessionToken() {
        UserUtil.getInstance().logout();
    }

}
