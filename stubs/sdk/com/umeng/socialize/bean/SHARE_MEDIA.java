/*
 * Stand-in for the Umeng social SDK's platform list, which no registry serves.
 * Only the platforms the app offers in its share panel.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
