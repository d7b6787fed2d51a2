/*
 * Stand-in for the AdHoc A/B testing SDK's experiment flags, which no registry serves.
 * No experiment is assigned, so every flag answers the caller's default; only a test's own call
 * (setTestFlag) assigns one.
 */
package com.adhoc.adhocsdk;

import java.util.HashMap;
import java.util.Map;

public class ExperimentFlags {
    private static final Map<String, String> TEST_FLAGS = new HashMap<String, String>();

    /** For tests: assigns a flag's value, or with null goes back to the caller's default. */
    public static void setTestFlag(String key, String value) {
        if (value == null) {
            TEST_FLAGS.remove(key);
        } else {
            TEST_FLAGS.put(key, value);
        }
    }

    public String getStringFlag(String key, String defaultValue) {
        return TEST_FLAGS.containsKey(key) ? TEST_FLAGS.get(key) : defaultValue;
    }
}
