package com.parse;

/**
 * Reaches Parse's package-private state for the tests: Parse keeps static state that a second
 * Application in the same JVM must not find.
 */
public class ParseTestHelper {

    /* Makes a user with these fields the current user, as a finished login leaves it */
    public static ParseUser setCurrentUser(String objectId, String sessionToken, String... keysAndValues)
            throws InterruptedException {
        ParseUser.State.Builder state = new ParseUser.State.Builder().objectId(objectId).sessionToken(sessionToken);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            state.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ParseUser user = ParseObject.from(state.build());
        ParseUser.getCurrentUserController().setAsync(user).waitForCompletion();
        return user;
    }

    public static void destroy() {
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
    }
}
