/*
 * Gathers the home screen's content into one object: container slots for fundings, banner modules,
 * funding modules and two groups of posts, plus a single ContentModule. Each slot is independent
 * and stays null until its setter runs, so code reading a Home should check every slot before
 * using it.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页各模块的内容。
 */
public class Home implements Serializable {

	private Container<Funding> fundings;

	private Container<BannerModule> module1s;

	private Container<FundingModule> module3s;

	private ContentModule module4;

	/**
	 * module6s and posts share the element type Post but are separate fields, so filling one
	 * leaves the other untouched.
	 */
	private Container<Post> module6s;

	private Container<Post> posts;

	public Container<Funding> getFundings() {
		return fundings;
	}

	public void setFundings(Container<Funding> fundings) {
		this.fundings = fundings;
	}

	public Container<BannerModule> getModule1s() {
		return module1s;
	}

	public void setModule1s(Container<BannerModule> module1s) {
		this.module1s = module1s;
	}

	public Container<FundingModule> getModule3s() {
		return module3s;
	}

	public void setModule3s(Container<FundingModule> module3s) {
		this.module3s = module3s;
	}

	public ContentModule getModule4() {
		return module4;
	}

	public void setModule4(ContentModule module4) {
		this.module4 = module4;
	}

	public Container<Post> getModule6s() {
		return module6s;
	}

	public void setModule6s(Container<Post> module6s) {
		this.module6s = module6s;
	}

	public Container<Post> getPosts() {
		return posts;
	}

	public void setPosts(Container<Post> posts) {
		this.posts = posts;
	}

}
