/*
 * Stores six caption strings through plain accessors, three lines for the left side and three for
 * the right, with no checks on what is set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页融资模块两侧的三行说明文字。
 */
public class Extra implements Serializable {

	/**
	 * Each line stays null until its setter runs, because nothing here gives a default, so code
	 * that renders a side must handle a missing line.
	 */
	private String leftLine1;

	private String leftLine2;

	private String leftLine3;

	private String rightLine1;

	private String rightLine2;

	private String rightLine3;

	public String getLeftLine1() {
		return leftLine1;
	}

	public void setLeftLine1(String leftLine1) {
		this.leftLine1 = leftLine1;
	}

	public String getLeftLine2() {
		return leftLine2;
	}

	public void setLeftLine2(String leftLine2) {
		this.leftLine2 = leftLine2;
	}

	public String getLeftLine3() {
		return leftLine3;
	}

	public void setLeftLine3(String leftLine3) {
		this.leftLine3 = leftLine3;
	}

	public String getRightLine1() {
		return rightLine1;
	}

	public void setRightLine1(String rightLine1) {
		this.rightLine1 = rightLine1;
	}

	public String getRightLine2() {
		return rightLine2;
	}

	public void setRightLine2(String rightLine2) {
		this.rightLine2 = rightLine2;
	}

	public String getRightLine3() {
		return rightLine3;
	}

	public void setRightLine3(String rightLine3) {
		this.rightLine3 = rightLine3;
	}

}
