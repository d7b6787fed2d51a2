/*
 * Commission terms of a project: clause text and start and due dates kept as strings, all
 * set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目佣金：起止日期与条款。
 */
public class Brokerage implements Serializable {

	private String clause;

	private String due;

	private String start;

	public void setClause(String clause) {
		this.clause = clause;
	}

	public void setDue(String due) {
		this.due = due;
	}

	public void setStart(String start) {
		this.start = start;
	}

}
