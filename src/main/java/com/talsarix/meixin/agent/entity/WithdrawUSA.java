/*
 * Serializable dollar withdrawal record and form data: abroad card, amount, available cashes,
 * currency, fee and notes, plus the same six accounting and chinapay step strings, creation time
 * and id as the yuan record.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 美元提现记录与提现信息。
 */
public class WithdrawUSA implements Serializable {

	private AbroadCard abroadCard;

	/**
	 * amount, availableCashes and fee are independent doubles stored as given. A check such as
	 * amount 100 plus fee 5 against availableCashes 90 has to happen outside this object.
	 */
	private double amount;

	private double availableCashes;

	private Currency currency;

	private double fee;

	private String notes;

	/**
	 * The step strings are raw text with no parsing, so their format is whatever was set.
	 */
	private String accountingConfirm;

	private String accountingConfirmExpect;

	private String chinapayApply;

	private String chinapayApplyExpect;

	private String chinapayConfirm;

	private String chinapayConfirmExpect;

	private String createdAt;

	/**
	 * Defaults to 0 until setId is called.
	 */
	private int id;

	public AbroadCard getAbroadCard() {
		return abroadCard;
	}

	public void setAbroadCard(AbroadCard abroadCard) {
		this.abroadCard = abroadCard;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAvailableCashes() {
		return availableCashes;
	}

	public void setAvailableCashes(double availableCashes) {
		this.availableCashes = availableCashes;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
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

	public void setChinapayConfirmExpect(String chinapayConfirmExpect) {
		this.chinapayConfirmExpect = chinapayConfirmExpect;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(int id) {
		this.id = id;
	}

}
