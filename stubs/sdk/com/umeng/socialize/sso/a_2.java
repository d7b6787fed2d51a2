/*
 * Stand-in for the Umeng social SDK's QZone SSO handler (obfuscated name kept as the callers spell it),
 * which no registry serves. Signs in to nothing.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class a_2 extends UMSsoHandler {

    public a_2(Activity activity, String appId, String appKey) {
    }
}
