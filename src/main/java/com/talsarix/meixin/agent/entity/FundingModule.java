/*
 * Pairs one Funding with its Extra caption text so that both travel as one module object, and
 * either part stays null until it is set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页融资模块：融资项目与说明文字。
 */
public class FundingModule implements Serializable {

	private Extra extra;

	private Funding funding;

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public Funding getFunding() {
		return funding;
	}

	public void setFunding(Funding funding) {
		this.funding = funding;
	}

}
