/*
 * Serializable record of an overseas bank account: SWIFT code, account name and number, bank
 * details, and for both bank and holder a city, an address and a list of areas. Only id, swift,
 * username, usernumber, bankName and bankBranch can be read back; the other fields have setters
 * only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 海外银行账户（美元提现用）。
 */
public class AbroadCard implements Serializable {

	private String bankBranch;

	private String bankName;

	private int id;

	private String swift;

	private String username;

	private String usernumber;

	private String bankAddress;

	/**
	 * Held as a list of Area, while the add screen posts one area id as "bankarea".
	 */
	private Container<Area> bankAreas;

	private String bankCity;

	/**
	 * An int id kept beside the bankName text; it has no getter.
	 */
	private int bankNameId;

	private String holderAddress;

	/**
	 * Like bankAreas, a list of Area for the holder's location.
	 */
	private Container<Area> holderAreas;

	private String holderCity;

	private String holderZipcode;

	public String getBankBranch() {
		return bankBranch;
	}

	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSwift() {
		return swift;
	}

	public void setSwift(String swift) {
		this.swift = swift;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public void setBankAreas(Container<Area> bankAreas) {
		this.bankAreas = bankAreas;
	}

	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}

	public void setBankNameId(int bankNameId) {
		this.bankNameId = bankNameId;
	}

	public void setHolderAddress(String holderAddress) {
		this.holderAddress = holderAddress;
	}

	public void setHolderAreas(Container<Area> holderAreas) {
		this.holderAreas = holderAreas;
	}

	public void setHolderCity(String holderCity) {
		this.holderCity = holderCity;
	}

	public void setHolderZipcode(String holderZipcode) {
		this.holderZipcode = holderZipcode;
	}

}
