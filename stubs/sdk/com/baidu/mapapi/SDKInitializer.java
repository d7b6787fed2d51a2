/*
 * Stand-in for the Baidu map SDK's initializer, which no registry serves.
 * The real one loads the map engine; this stand-in has no engine to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
