/*
 * Serializable click target for a carousel image: a type string alongside three payloads, Digest,
 * Funding and Post. Nothing here ties the type to which payload is filled, so the others may be
 * null.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 轮播图的点击目标。
 */
public class Target implements Serializable {

	private Digest digest;

	private Funding funding;

	private Post post;

	private String type;

	public Digest getDigest() {
		return digest;
	}

	public void setDigest(Digest digest) {
		this.digest = digest;
	}

	public Funding getFunding() {
		return funding;
	}

	public void setFunding(Funding funding) {
		this.funding = funding;
	}

	public Post getPost() {
		return post;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
