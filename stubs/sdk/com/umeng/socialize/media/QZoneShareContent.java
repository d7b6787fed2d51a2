/*
 * Stand-in for the Umeng social SDK's QZoneShareContent, which no registry serves. Shares nowhere.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
