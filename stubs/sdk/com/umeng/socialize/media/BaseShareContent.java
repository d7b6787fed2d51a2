/*
 * Stand-in for the Umeng social SDK's per-platform share content, which no registry serves.
 * Holds title, text, media and target url; the subclasses name the platform.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    private String title;
    private String text;
    private UMediaObject media;
    private String targetUrl;

    public BaseShareContent() {
    }

    public BaseShareContent(UMediaObject media) {
        this.media = media;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the text. */
    public void c(String text) {
        this.text = text;
    }

    /** Sets the media. */
    public void a(UMediaObject media) {
        this.media = media;
    }

    /** Sets the url the share links to. */
    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + ", " + text + ", " + media + ", " + targetUrl + "]";
    }
}
