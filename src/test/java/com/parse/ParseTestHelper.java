package com.parse;

/**
 * Reaches Parse's package-private state for the tests: Parse keeps static state that a second
 * Application in the same JVM must not find.
 */
public class ParseTestHelper {

    public static void destroy() {
        // Only an initialized Parse is torn down, so a first Application passes through.
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
    }
}
