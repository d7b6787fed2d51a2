/*
 * Stand-in for the Umeng social SDK's Sina Weibo SSO handler (obfuscated name kept as the callers
 * spell it), which no registry serves. Signs in to nothing.
 */
package com.umeng.socialize.sso;

public class b_2 extends UMSsoHandler {
}
