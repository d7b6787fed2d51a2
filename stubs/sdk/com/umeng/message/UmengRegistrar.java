/*
 * Stand-in for the Umeng push SDK's UmengRegistrar, which no registry serves.
 * Answers whether the PushAgent stand-in currently holds a registration id.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static boolean isRegistered(Context context) {
        return PushAgent.getInstance(context).getRegistrationId().length() > 0;
    }
}
