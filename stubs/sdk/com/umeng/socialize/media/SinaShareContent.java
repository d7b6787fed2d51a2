/*
 * Stand-in for the Umeng social SDK's SinaShareContent, which no registry serves. Shares nowhere.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public SinaShareContent(UMImage image) {
        super(image);
    }
}
