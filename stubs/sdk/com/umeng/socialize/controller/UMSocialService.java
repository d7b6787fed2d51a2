/*
 * Stand-in for the Umeng social SDK's share service, which no registry serves.
 * It holds the content set for sharing; opening the share panel only logs what would be shared,
 * as nothing outside the app is reached.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
    private static final String TAG = "UMSocialService";

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<Class<?>, BaseShareContent> platformContents = new LinkedHashMap<Class<?>, BaseShareContent>();
    private String text;
    private UMediaObject media;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    /** The share configuration. */
    public SocializeConfig a() {
        return config;
    }

    /** Sets the default share text. */
    public void a(String text) {
        this.text = text;
    }

    /** Sets the default share media. */
    public void a(UMediaObject media) {
        this.media = media;
    }

    /** Sets the content for one platform; the latest content of each kind wins. */
    public void a(BaseShareContent content) {
        platformContents.put(content.getClass(), content);
    }

    /** Opens the share panel: logs the offered platforms and the content. */
    public void a(Activity activity, boolean forceStaticShare) {
        Log.i(TAG, descriptor + " share panel " + config.getPlatforms() + ": " + text
                + (media != null ? " " + media : ""));
        for (BaseShareContent content : platformContents.values()) {
            Log.i(TAG, "  " + content);
        }
    }
}
