/*
 * Stand-in for the Umeng social SDK's QQ SSO handler (obfuscated name kept as the callers spell it),
 * which no registry serves. Signs in to nothing.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class c extends UMSsoHandler {

    public c(Activity activity, String appId, String appKey) {
    }
}
