package com.talsarix.meixin.agent.activity;

/**
 * Swipes through a chat's pictures (extras "image", "position"; "msg" is the tapped message),
 * opened from the conversation and from its picture lists (request 4201). Same gallery as the
 * web pages' one.
 */
public class ActMsgListImageGallery extends ActImageGallery {
}
