/*
 * Stand-in for the Umeng social SDK's share configuration, which no registry serves.
 * Keeps the platforms offered, in order; SSO handlers are accepted and unused, as nothing reaches a platform.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

    /** Registers an SSO handler. */
    public void a(UMSsoHandler handler) {
    }

    /** Sets the platforms the share panel offers. */
    public void a(SHARE_MEDIA... media) {
        platforms = Arrays.asList(media);
    }

    /** Sets the order the share panel lists the platforms in. */
    public void c(SHARE_MEDIA... media) {
        platformOrder = Arrays.asList(media);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platformOrder.isEmpty() ? platforms : platformOrder;
    }
}
