/*
 * Holds the full detail of one building project: identity, pricing, location, dates, descriptive
 * text, lists of kinds and features, agent and area containers, and likes and comments. Every
 * field has a setter, while only a handful can be read back through getters here. Lists and
 * containers are stored by reference as given, so changes the caller makes afterwards show through
 * this object. Numeric fields default to 0 and strings to null until they are set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 楼盘项目详情。
 */
public class Project implements Serializable {

	private int ageOfRights;

	/**
	 * agents holds HouseSeller entries, and getAgents hands back the stored container itself
	 * rather than a copy.
	 */
	private Container<HouseSeller> agents;

	private Container<Area> areas;

	/**
	 * The list passed to setBadgrounds is stored as it is, so the caller and this project share
	 * one list.
	 */
	private ArrayList<String> badgrounds;

	private int bids;

	private Brokerage brokerage;

	private ArrayList<String> buildingKinds;

	/**
	 * buildingarea, coveredarea, floorratio and greenratio are strings, so they carry whatever
	 * text was supplied and cannot be summed or compared as numbers without parsing.
	 */
	private String buildingarea;

	/**
	 * buyModeId and buyModeName are stored separately, and nothing keeps them in step.
	 */
	private int buyModeId;

	private String buyModeName;

	private int commentCount;

	private String coveredarea;

	private String decoration;

	/**
	 * deliverydate, opendate and endDate are unparsed strings; ordering them as strings matches
	 * date order only if they all share one fixed format.
	 */
	private String deliverydate;

	private String description;

	private String developer;

	private int dwellings;

	private String endDate;

	private String equipments;

	/**
	 * expire is a stored flag; nothing here compares endDate with the current time to work it out.
	 */
	private boolean expire;

	/**
	 * extNumber is a string, so any leading zeros or separators in it are kept.
	 */
	private String extNumber;

	private String facilities;

	private ArrayList<String> features;

	private String fee;

	private String floorratio;

	private String greenratio;

	private int id;

	private ArrayList<String> kinds;

	/**
	 * latitude and longitude default to 0.0, which is a valid coordinate, so an unset position
	 * cannot be told apart from a real one at that point.
	 */
	private double latitude;

	/**
	 * like and likeCount are independent; setting like does not adjust the count returned by
	 * getLikeCount.
	 */
	private boolean like;

	private int likeCount;

	private double longitude;

	private String manager;

	private String name;

	private String opendate;

	/**
	 * The element type is Object, so any value can be stored; serializing a Project requires each
	 * element to be serializable.
	 */
	private ArrayList<Object> photographs;

	private String poster;

	private String preSalePermit;

	private Container<ProjectPs> ps;

	private String salesaddress;

	private String street;

	private String traffic;

	private String unit;

	/**
	 * unitPrice is an int, so it holds whole numbers only; unit is a separate string that is read
	 * alongside it through getUnit.
	 */
	private int unitPrice;

	private String url;

	public void setAgeOfRights(int ageOfRights) {
		this.ageOfRights = ageOfRights;
	}

	public void setAgents(Container<HouseSeller> agents) {
		this.agents = agents;
	}

	public void setAreas(Container<Area> areas) {
		this.areas = areas;
	}

	public void setBadgrounds(ArrayList<String> badgrounds) {
		this.badgrounds = badgrounds;
	}

	public void setBids(int bids) {
		this.bids = bids;
	}

	public void setBrokerage(Brokerage brokerage) {
		this.brokerage = brokerage;
	}

	public void setBuildingKinds(ArrayList<String> buildingKinds) {
		this.buildingKinds = buildingKinds;
	}

	public void setBuildingarea(String buildingarea) {
		this.buildingarea = buildingarea;
	}

	public void setBuyModeId(int buyModeId) {
		this.buyModeId = buyModeId;
	}

	public void setBuyModeName(String buyModeName) {
		this.buyModeName = buyModeName;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setCoveredarea(String coveredarea) {
		this.coveredarea = coveredarea;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public void setDeliverydate(String deliverydate) {
		this.deliverydate = deliverydate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public void setDwellings(int dwellings) {
		this.dwellings = dwellings;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setEquipments(String equipments) {
		this.equipments = equipments;
	}

	public void setExpire(boolean expire) {
		this.expire = expire;
	}

	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	public void setFeatures(ArrayList<String> features) {
		this.features = features;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setFloorratio(String floorratio) {
		this.floorratio = floorratio;
	}

	public void setGreenratio(String greenratio) {
		this.greenratio = greenratio;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKinds(ArrayList<String> kinds) {
		this.kinds = kinds;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpendate(String opendate) {
		this.opendate = opendate;
	}

	public void setPhotographs(ArrayList<Object> photographs) {
		this.photographs = photographs;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setPreSalePermit(String preSalePermit) {
		this.preSalePermit = preSalePermit;
	}

	public void setPs(Container<ProjectPs> ps) {
		this.ps = ps;
	}

	public void setSalesaddress(String salesaddress) {
		this.salesaddress = salesaddress;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPoster() {
		return poster;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public String getUnit() {
		return unit;
	}

	public Container<ProjectPs> getPs() {
		return ps;
	}

	public String getFacilities() {
		return facilities;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public Container<HouseSeller> getAgents() {
		return agents;
	}

}
