/*
 * Stand-in for the Umeng social SDK's QQShareContent, which no registry serves. Shares nowhere.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
