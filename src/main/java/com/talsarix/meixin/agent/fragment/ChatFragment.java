package com.talsarix.meixin.agent.fragment;

// TODO(wave 2): the tab is written from its callers.
public class ChatFragment extends TokenFragment {
}
