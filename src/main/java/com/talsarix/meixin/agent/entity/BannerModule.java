/*
 * A home-page banner: the image address in banner and the Target opened when it is tapped, both
 * readable and writable.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页轮播图：图片与点击目标。
 */
public class BannerModule implements Serializable {

	private String banner;

	private Target target;

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

}
