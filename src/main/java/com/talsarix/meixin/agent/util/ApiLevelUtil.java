package com.talsarix.meixin.agent.util;

import android.os.Build;

/**
 * Tells whether the device's platform is at least a given API level.
 */
public class ApiLevelUtil {

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Only from API 17 on does a WebView expose just the @JavascriptInterface methods that
     * TalsaRixBridge marks; older platforms get TalsaRixBridge2.
     */
    public static boolean isNewBridgeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
