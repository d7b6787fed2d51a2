/*
 * Serializable holder of one project price made of two string fields, psK and psU, and one int
 * field, psUp, each stored and returned unchanged with no checks.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目的一种价格。
 */
public class ProjectPs implements Serializable {

	private String psK;

	private String psU;

	private int psUp;

	public void setPsK(String psK) {
		this.psK = psK;
	}

	public void setPsU(String psU) {
		this.psU = psU;
	}

	public void setPsUp(int psUp) {
		this.psUp = psUp;
	}

	public String getPsK() {
		return psK;
	}

	public String getPsU() {
		return psU;
	}

	public int getPsUp() {
		return psUp;
	}

}
