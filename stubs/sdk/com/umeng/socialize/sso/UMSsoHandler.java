/*
 * Stand-in for the Umeng social SDK's SSO handler base, which no registry serves.
 * The real handlers sign in to a platform; these only take part in the app's share setup.
 */
package com.umeng.socialize.sso;

public class UMSsoHandler {

    /** Adds this platform to the share SDK. */
    public void h() {
    }
}
