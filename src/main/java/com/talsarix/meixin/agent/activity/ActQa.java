package com.talsarix.meixin.agent.activity;

/**
 * The Q&A web page (extra "link"), from the home page's Q&A card and the bridge's redirectQaList.
 */
public class ActQa extends ActWeb {
}
