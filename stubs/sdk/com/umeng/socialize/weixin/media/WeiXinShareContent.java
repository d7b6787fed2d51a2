/*
 * Stand-in for the Umeng social SDK's WeiXinShareContent, which no registry serves. Shares nowhere.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
