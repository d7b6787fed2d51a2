package com.talsarix.meixin.agent.activity;

// TODO(wave 2): the screen is written from its callers.
public class ActProjectGallery extends BaseActivity {
}
