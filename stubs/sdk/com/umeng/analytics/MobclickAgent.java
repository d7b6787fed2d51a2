/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent), which no registry serves.
 * The real SDK reports page visits to Umeng's service; this one reports nothing and does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
