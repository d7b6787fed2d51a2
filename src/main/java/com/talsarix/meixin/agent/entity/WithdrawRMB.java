/*
 * Serializable yuan withdrawal record: amount and fee as doubles, the bank card, an id, a creation
 * time and six strings for the accounting and chinapay apply and confirm steps, each paired with
 * an Expect value.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 人民币提现记录。
 */
public class WithdrawRMB implements Serializable {

	/**
	 * amount and fee are separate doubles; nothing here subtracts one from the other, so any net
	 * figure must be worked out outside this class.
	 */
	private double amount;

	private BankCard bandCard;

	/**
	 * Each step has an actual string and an Expect string, all stored as raw text; the class
	 * neither compares them nor checks their order.
	 */
	private String chinapayConfirmExpect;

	private String accountingConfirm;

	private String accountingConfirmExpect;

	private String chinapayApply;

	private String chinapayApplyExpect;

	private String chinapayConfirm;

	private String createdAt;

	private double fee;

	private int id;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BankCard getBandCard() {
		return bandCard;
	}

	public void setBandCard(BankCard bandCard) {
		this.bandCard = bandCard;
	}

	public String getChinapayConfirmExpect() {
		return chinapayConfirmExpect;
	}

	public void setChinapayConfirmExpect(String chinapayConfirmExpect) {
		this.chinapayConfirmExpect = chinapayConfirmExpect;
	}

	public void setAccountingConfirm(String accountingConfirm) {
		this.accountingConfirm = accountingConfirm;
	}

	public void setAccountingConfirmExpect(String accountingConfirmExpect) {
		this.accountingConfirmExpect = accountingConfirmExpect;
	}

	public void setChinapayApply(String chinapayApply) {
		this.chinapayApply = chinapayApply;
	}

	public void setChinapayApplyExpect(String chinapayApplyExpect) {
		this.chinapayApplyExpect = chinapayApplyExpect;
	}

	public void setChinapayConfirm(String chinapayConfirm) {
		this.chinapayConfirm = chinapayConfirm;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setId(int id) {
		this.id = id;
	}

}
