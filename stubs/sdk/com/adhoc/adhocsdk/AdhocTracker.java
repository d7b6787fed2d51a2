/*
 * Stand-in for the AdHoc A/B testing SDK, which no registry serves.
 * The real tracker fetches experiment flags from AdHoc's service and reports counters to it.
 * This one reports nothing, and its flags answer each caller's default.
 */
package com.adhoc.adhocsdk;

import android.content.Context;

public class AdhocTracker {
    private static final ExperimentFlags FLAGS = new ExperimentFlags();

    public static ExperimentFlags getExperimentFlags(Context context) {
        return FLAGS;
    }

    public static void incrementStat(Context context, String key, int value) {
    }
}
