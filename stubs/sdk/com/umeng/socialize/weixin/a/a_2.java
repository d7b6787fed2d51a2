/*
 * Stand-in for the Umeng social SDK's WeChat handler (obfuscated name kept as the callers spell it),
 * which no registry serves. Reaches no WeChat.
 */
package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class a_2 extends UMSsoHandler {

    public a_2(Context context, String appId, String appSecret) {
    }

    /** Sets whether this handler shares to the WeChat friends circle. */
    public void b(boolean toCircle) {
    }
}
