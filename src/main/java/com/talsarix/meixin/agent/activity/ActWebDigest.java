package com.talsarix.meixin.agent.activity;

import com.talsarix.meixin.agent.entity.Digest;

/**
 * The web page of a banner's digest (extra "digest").
 */
public class ActWebDigest extends ActWeb {

	@Override
	protected void loadPage() {
		Digest digest = (Digest) getIntent().getSerializableExtra("digest");
		if (digest != null) {
			loadUrl(digest.getUrl());
		}
	}
}
