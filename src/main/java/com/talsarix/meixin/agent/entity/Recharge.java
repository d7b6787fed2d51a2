/*
 * Serializable recharge order holding chinapayTn, payment and recharge amounts as doubles, a
 * payment tracking number and an int id, all stored as given.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 充值订单。
 */
public class Recharge implements Serializable {

	private String chinapayTn;

	/**
	 * Kept apart from rechargeAmount; neither is derived from the other, so each must be set on
	 * its own.
	 */
	private double paymentAmount;

	private String paymentTrackingNo;

	private double rechargeAmount;

	private int rechargeId;

	public String getChinapayTn() {
		return chinapayTn;
	}

	public void setChinapayTn(String chinapayTn) {
		this.chinapayTn = chinapayTn;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentTrackingNo(String paymentTrackingNo) {
		this.paymentTrackingNo = paymentTrackingNo;
	}

	public void setRechargeAmount(double rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public void setRechargeId(int rechargeId) {
		this.rechargeId = rechargeId;
	}

}
