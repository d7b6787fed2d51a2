/*
 * Serializable record of a property's details: location, size, room counts, prices, photographs
 * and costs, kept as plain fields with no derived values or validation.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 房产详情。
 */
public class PropertyDetail implements Serializable {

	private double acreage;

	private String address;

	/**
	 * The bath and bed counts are doubles, so a fractional value such as 1.5 is kept as given.
	 */
	private double bath;

	private double bed;

	private String description;

	/**
	 * Floorage is an int while acreage above is a double, so a fractional floorage such as 88.6
	 * must be rounded before setFloorage can take it.
	 */
	private int floorage;

	private double housePrice;

	private String image;

	/**
	 * Latitude and longitude are plain doubles with no range check, so values outside the usual
	 * ±90 and ±180 bounds are accepted unchanged.
	 */
	private double latitude;

	private double longitude;

	private String name;

	private int parking;

	/**
	 * A list of lists of strings. The getter returns the same list object that was set, so changes
	 * made through it also change this record.
	 */
	private ArrayList<ArrayList<String>> photographs;

	private String type;

	private double balance;

	/**
	 * Down payment, balance, renovation and other prices are independent doubles; nothing here
	 * derives one from another or from housePrice, so each must be set on its own.
	 */
	private double downPayment;

	private int id;

	private double monthEarnings;

	private double renovationPrice;

	private double rentalOtherPrice;

	private double tradeOtherPrice;

	public double getAcreage() {
		return acreage;
	}

	public void setAcreage(double acreage) {
		this.acreage = acreage;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getBath() {
		return bath;
	}

	public void setBath(double bath) {
		this.bath = bath;
	}

	public double getBed() {
		return bed;
	}

	public void setBed(double bed) {
		this.bed = bed;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFloorage() {
		return floorage;
	}

	public void setFloorage(int floorage) {
		this.floorage = floorage;
	}

	public double getHousePrice() {
		return housePrice;
	}

	public void setHousePrice(double housePrice) {
		this.housePrice = housePrice;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParking() {
		return parking;
	}

	public void setParking(int parking) {
		this.parking = parking;
	}

	public ArrayList<ArrayList<String>> getPhotographs() {
		return photographs;
	}

	public void setPhotographs(ArrayList<ArrayList<String>> photographs) {
		this.photographs = photographs;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setDownPayment(double downPayment) {
		this.downPayment = downPayment;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMonthEarnings(double monthEarnings) {
		this.monthEarnings = monthEarnings;
	}

	public void setRenovationPrice(double renovationPrice) {
		this.renovationPrice = renovationPrice;
	}

	public void setRentalOtherPrice(double rentalOtherPrice) {
		this.rentalOtherPrice = rentalOtherPrice;
	}

	public void setTradeOtherPrice(double tradeOtherPrice) {
		this.tradeOtherPrice = tradeOtherPrice;
	}

}
