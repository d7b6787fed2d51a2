/*
 * Describes one investment: amounts and income as doubles, dates as strings, the related Funding,
 * and a numeric state id with a state name. Because it extends Placeholder, an Invest can sit in a
 * list declared with Placeholder elements.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 一笔投资。
 */
public class Invest extends Placeholder implements Serializable {

	private String createdAt;

	private String dueAt;

	private String endedAt;

	/**
	 * Holds a reference to the Funding passed in, not a copy, so later changes to that object show
	 * through getFunding.
	 */
	private Funding funding;

	private int id;

	/**
	 * investAmount and totalIncome default to 0.0 when never set, so a zero value cannot be told
	 * apart from a missing one.
	 */
	private double investAmount;

	private String ransomedAt;

	/**
	 * stateId and stateName are stored separately, and nothing here keeps them in step; setting
	 * one leaves the other unchanged.
	 */
	private int stateId;

	private double totalIncome;

	private String payAt;

	private String stateName;

	private double yesterdayIncome;

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getDueAt() {
		return dueAt;
	}

	public void setDueAt(String dueAt) {
		this.dueAt = dueAt;
	}

	public String getEndedAt() {
		return endedAt;
	}

	public void setEndedAt(String endedAt) {
		this.endedAt = endedAt;
	}

	public Funding getFunding() {
		return funding;
	}

	public void setFunding(Funding funding) {
		this.funding = funding;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getInvestAmount() {
		return investAmount;
	}

	public void setInvestAmount(double investAmount) {
		this.investAmount = investAmount;
	}

	public String getRansomedAt() {
		return ransomedAt;
	}

	public void setRansomedAt(String ransomedAt) {
		this.ransomedAt = ransomedAt;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public double getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setYesterdayIncome(double yesterdayIncome) {
		this.yesterdayIncome = yesterdayIncome;
	}

}
