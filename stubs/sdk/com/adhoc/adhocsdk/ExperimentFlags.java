/*
 * Stand-in for the AdHoc A/B testing SDK's experiment flags, which no registry serves.
 * No experiment is assigned, so every flag answers the caller's default.
 */
package com.adhoc.adhocsdk;

public class ExperimentFlags {

    public String getStringFlag(String key, String defaultValue) {
        return defaultValue;
    }
}
