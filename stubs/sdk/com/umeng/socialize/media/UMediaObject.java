/*
 * Stand-in for the Umeng social SDK's media type, which no registry serves.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
