/*
 * Holds one funding record as plain mutable properties, extending BaseEntity and marked
 * Serializable, with no validation and no derived values: each setter stores its argument as given
 * and each getter returns the stored value or reference. equals, hashCode and toString each cover
 * every field declared in this class, so the three stay consistent only while they list the same
 * fields, and a field added here has to go into all three. Equality and hash both depend on
 * mutable state, so an instance held as a HashMap key or HashSet member must not be changed while
 * it is stored there.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 融资详情。
 */
public class Funding extends BaseEntity implements Serializable {

	/**
	 * Seeds hashCode and is the first term equals compares; two records with the same id still
	 * differ if any other field differs.
	 */
	private int id;

	/**
	 * Stored apart from investtypeName; nothing here keeps the id and the name in step, and equals
	 * checks both.
	 */
	private int investtypeId;

	private String investtypeName;

	private String investTypeRevenueText;

	/**
	 * Compared and hashed through Currency's own equals and hashCode, so whether two Funding
	 * objects match depends on how that class defines equality; null matches only null.
	 */
	private Currency currency;

	private int buytypeId;

	private String buytypeName;

	private int withdrawtypeId;

	private String withdrawtypeName;

	private String image;

	private String title;

	private String llcLink;

	/**
	 * Exposed through isNew() and setNew() rather than getIsNew(); hashCode folds it in as 1 or 0.
	 */
	private boolean isNew;

	private int kindId;

	private String kindName;

	private String url;

	private String urlNew;

	/**
	 * The Container fields (this one, purchasers, stages, movements and ebooks) are compared and
	 * hashed by delegating to Container's equals and hashCode, with null equal only to null.
	 */
	private Container<Area> areas;

	private String summary;

	private String cycle; // 周期。
	
	private int unitPrice;

	/**
	 * The double fields (the three revenue percents, totalInvestment, soldInvestment, bed, bath,
	 * garage, parlour) are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0
	 * differ; hashCode uses doubleToLongBits, which draws the same line, keeping equals and
	 * hashCode consistent.
	 */
	private double totalRevenuePercent;

	private double dailyRevenuePercent;

	private double supplyRevenuePercent;

	/**
	 * Any int is accepted, including zero or negatives; no setter checks a range.
	 */
	private int minRedemption;

	private double totalInvestment;

	private int allQuota;

	private double soldInvestment;

	private int soldQuota;

	/**
	 * Compared with ArrayList.equals, which is order-sensitive: ["a","b"] against ["b","a"] makes
	 * two Funding objects unequal.
	 */
	private ArrayList<String> pics;

	private String description;

	private int maxQuota;

	private int holdingPeriodId;

	private String holdingPeriodName;

	private int ransomTypeId;

	private String ransomTypeName;

	private String street;

	private double bed;

	private double bath;

	private double garage;

	private double parlour;

	private String size;

	private String buildSize;

	private String plan;

	private int profit;

	private String schoolPic;

	private String school;

	private String trafficPic;

	private String traffic;

	private String lifePic;

	private String life;

	/**
	 * This and the other time-like fields are held as String and compared by exact text, so two
	 * spellings of the same moment count as different.
	 */
	private String interestBegin;

	private String interestEnd;

	private String exitRule;

	private String committedAt;

	private String finishedAt;

	private String endedAt;

	private String startedAt;

	private int commentCount;

	/**
	 * Hashed as 1 or 0, the same way as isNew.
	 */
	private boolean like;

	private Container<Purchaser> purchasers;

	/**
	 * Compared and hashed through Share's own equals and hashCode; null matches only null.
	 */
	private Share share;

	private Container<Stage> stages;

	private Container<Movement> movements;

	private Container<Ebook> ebooks;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the stored Currency reference, so changes made to that object through it alter this
	 * record's equality and hash.
	 */
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getInvesttypeId() {
		return investtypeId;
	}

	public void setInvesttypeId(int investtypeId) {
		this.investtypeId = investtypeId;
	}

	public String getInvesttypeName() {
		return investtypeName;
	}

	public void setInvesttypeName(String investtypeName) {
		this.investtypeName = investtypeName;
	}

	public void setInvestTypeRevenueText(String investTypeRevenueText) {
		this.investTypeRevenueText = investTypeRevenueText;
	}

	public int getBuytypeId() {
		return buytypeId;
	}

	public void setBuytypeId(int buytypeId) {
		this.buytypeId = buytypeId;
	}

	public void setBuytypeName(String buytypeName) {
		this.buytypeName = buytypeName;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}

	public String getKindName() {
		return kindName;
	}

	public void setKindName(String kindName) {
		this.kindName = kindName;
	}

	public int getWithdrawtypeId() {
		return withdrawtypeId;
	}

	public void setWithdrawtypeId(int withdrawtypeId) {
		this.withdrawtypeId = withdrawtypeId;
	}

	public void setWithdrawtypeName(String withdrawtypeName) {
		this.withdrawtypeName = withdrawtypeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Container<Area> getAreas() {
		return areas;
	}

	/**
	 * Keeps the caller's Container reference as passed.
	 */
	public void setAreas(Container<Area> areas) {
		this.areas = areas;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLlcLink() {
		return llcLink;
	}

	public void setLlcLink(String llcLink) {
		this.llcLink = llcLink;
	}

	/**
	 * Under JavaBeans naming, this getter and setNew form a boolean property called new.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getTotalRevenuePercent() {
		return totalRevenuePercent;
	}

	public void setTotalRevenuePercent(double totalRevenuePercent) {
		this.totalRevenuePercent = totalRevenuePercent;
	}

	public double getDailyRevenuePercent() {
		return dailyRevenuePercent;
	}

	public void setDailyRevenuePercent(double dailyRevenuePercent) {
		this.dailyRevenuePercent = dailyRevenuePercent;
	}

	public double getSupplyRevenuePercent() {
		return supplyRevenuePercent;
	}

	public void setSupplyRevenuePercent(double supplyRevenuePercent) {
		this.supplyRevenuePercent = supplyRevenuePercent;
	}

	public int getMinRedemption() {
		return minRedemption;
	}

	public void setMinRedemption(int minRedemption) {
		this.minRedemption = minRedemption;
	}

	public double getTotalInvestment() {
		return totalInvestment;
	}

	/**
	 * Nothing ties this to soldInvestment; either can be set to any double, including one larger
	 * than the other.
	 */
	public void setTotalInvestment(double totalInvestment) {
		this.totalInvestment = totalInvestment;
	}

	public int getAllQuota() {
		return allQuota;
	}

	public void setAllQuota(int allQuota) {
		this.allQuota = allQuota;
	}

	public void setSoldInvestment(double soldInvestment) {
		this.soldInvestment = soldInvestment;
	}

	public int getSoldQuota() {
		return soldQuota;
	}

	/**
	 * No check relates soldQuota to allQuota or maxQuota; each setter takes any int.
	 */
	public void setSoldQuota(int soldQuota) {
		this.soldQuota = soldQuota;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object's equals and hashCode
	 * results.
	 */
	public ArrayList<String> getPics() {
		return pics;
	}

	/**
	 * Keeps the caller's list reference as passed; later changes the caller makes to that list
	 * show up here.
	 */
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMaxQuota() {
		return maxQuota;
	}

	public void setMaxQuota(int maxQuota) {
		this.maxQuota = maxQuota;
	}

	public void setHoldingPeriodId(int holdingPeriodId) {
		this.holdingPeriodId = holdingPeriodId;
	}

	public void setHoldingPeriodName(String holdingPeriodName) {
		this.holdingPeriodName = holdingPeriodName;
	}

	public void setRansomTypeId(int ransomTypeId) {
		this.ransomTypeId = ransomTypeId;
	}

	public void setRansomTypeName(String ransomTypeName) {
		this.ransomTypeName = ransomTypeName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public double getBed() {
		return bed;
	}

	public void setBed(double bed) {
		this.bed = bed;
	}

	public double getBath() {
		return bath;
	}

	public void setBath(double bath) {
		this.bath = bath;
	}

	public double getGarage() {
		return garage;
	}

	public void setGarage(double garage) {
		this.garage = garage;
	}

	public double getParlour() {
		return parlour;
	}

	public void setParlour(double parlour) {
		this.parlour = parlour;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setBuildSize(String buildSize) {
		this.buildSize = buildSize;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public void setProfit(int profit) {
		this.profit = profit;
	}

	public void setSchoolPic(String schoolPic) {
		this.schoolPic = schoolPic;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setTrafficPic(String trafficPic) {
		this.trafficPic = trafficPic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public void setLifePic(String lifePic) {
		this.lifePic = lifePic;
	}

	public void setLife(String life) {
		this.life = life;
	}

	public String getInterestBegin() {
		return interestBegin;
	}

	public void setInterestBegin(String interestBegin) {
		this.interestBegin = interestBegin;
	}

	public String getInterestEnd() {
		return interestEnd;
	}

	public void setInterestEnd(String interestEnd) {
		this.interestEnd = interestEnd;
	}

	public String getExitRule() {
		return exitRule;
	}

	public void setExitRule(String exitRule) {
		this.exitRule = exitRule;
	}

	public void setCommittedAt(String committedAt) {
		this.committedAt = committedAt;
	}

	public String getFinishedAt() {
		return finishedAt;
	}

	public void setFinishedAt(String finishedAt) {
		this.finishedAt = finishedAt;
	}

	public void setStartedAt(String startedAt) {
		this.startedAt = startedAt;
	}

	public String getEndedAt() {
		return endedAt;
	}

	public void setEndedAt(String endedAt) {
		this.endedAt = endedAt;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public void setPurchasers(Container<Purchaser> purchasers) {
		this.purchasers = purchasers;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	public Container<Stage> getStages() {
		return stages;
	}

	public void setStages(Container<Stage> stages) {
		this.stages = stages;
	}

	public Container<Movement> getMovements() {
		return movements;
	}

	public void setMovements(Container<Movement> movements) {
		this.movements = movements;
	}

	public Container<Ebook> getEbooks() {
		return ebooks;
	}

	public void setEbooks(Container<Ebook> ebooks) {
		this.ebooks = ebooks;
	}

	public String getUrlNew() {
		return urlNew;
	}

	public void setUrlNew(String urlNew) {
		this.urlNew = urlNew;
	}

	/**
	 * Compares field by field with && so it stops at the first mismatch: the primitive fields are
	 * checked first, then the object fields.
	 */
	@Override
	public boolean equals(Object obj) {

		// The same reference is equal without reading any field.
		if (this == obj) {

			return true;

		} else if (obj instanceof Funding) {

			// Reached only when obj passed instanceof Funding, which is false for null, so null
			// falls to the final branch; an instance of a subclass also passes this test.
			Funding toCompare = (Funding) obj;
			// Each object field uses this.x != null ? this.x.equals(other.x) : other.x == null, so
			// null matches only null and a non-null value on this side decides by its own equals.
			// Example: title "A" against null gives false, while null against null gives true and
			// moves on to the next field.
			return this.id == toCompare.id && this.investtypeId == toCompare.investtypeId && this.buytypeId == toCompare.buytypeId
					&& this.withdrawtypeId == toCompare.withdrawtypeId && this.isNew == toCompare.isNew && this.kindId == toCompare.kindId
					&& this.unitPrice == toCompare.unitPrice
					&& Double.compare(toCompare.totalRevenuePercent, this.totalRevenuePercent) == 0

					&& Double.compare(toCompare.dailyRevenuePercent, this.dailyRevenuePercent) == 0
					&& Double.compare(toCompare.supplyRevenuePercent, this.supplyRevenuePercent) == 0
					&& this.minRedemption == toCompare.minRedemption
					&& Double.compare(toCompare.totalInvestment, this.totalInvestment) == 0 && this.allQuota == toCompare.allQuota
					&& Double.compare(toCompare.soldInvestment, this.soldInvestment) == 0

					&& this.soldQuota == toCompare.soldQuota && this.maxQuota == toCompare.maxQuota
					&& this.holdingPeriodId == toCompare.holdingPeriodId && this.ransomTypeId == toCompare.ransomTypeId

					&& Double.compare(toCompare.bed, this.bed) == 0 && Double.compare(toCompare.bath, this.bath) == 0
					&& Double.compare(toCompare.garage, this.garage) == 0 && Double.compare(toCompare.parlour, this.parlour) == 0
					&& this.profit == toCompare.profit && this.commentCount == toCompare.commentCount && this.like == toCompare.like
					&& (this.investtypeName != null ? this.investtypeName.equals(toCompare.investtypeName) : toCompare.investtypeName == null)
					&& (this.investTypeRevenueText != null ? this.investTypeRevenueText.equals(toCompare.investTypeRevenueText) : toCompare.investTypeRevenueText == null)
					&& (this.currency != null ? this.currency.equals(toCompare.currency) : toCompare.currency == null)
					&& (this.buytypeName != null ? this.buytypeName.equals(toCompare.buytypeName) : toCompare.buytypeName == null)
					&& (this.withdrawtypeName != null ? this.withdrawtypeName.equals(toCompare.withdrawtypeName) : toCompare.withdrawtypeName == null)
					&& (this.image != null ? this.image.equals(toCompare.image) : toCompare.image == null)
					&& (this.title != null ? this.title.equals(toCompare.title) : toCompare.title == null)
					&& (this.llcLink != null ? this.llcLink.equals(toCompare.llcLink) : toCompare.llcLink == null)
					&& (this.kindName != null ? this.kindName.equals(toCompare.kindName) : toCompare.kindName == null)
					&& (this.url != null ? this.url.equals(toCompare.url) : toCompare.url == null)
					&& (this.urlNew != null ? this.urlNew.equals(toCompare.urlNew) : toCompare.urlNew == null)
					&& (this.areas != null ? this.areas.equals(toCompare.areas) : toCompare.areas == null)
					&& (this.summary != null ? this.summary.equals(toCompare.summary) : toCompare.summary == null)
					&& (this.cycle != null ? this.cycle.equals(toCompare.cycle) : toCompare.cycle == null)
					&& (this.pics != null ? this.pics.equals(toCompare.pics) : toCompare.pics == null)
					&& (this.description != null ? this.description.equals(toCompare.description) : toCompare.description == null)
					&& (this.holdingPeriodName != null ? this.holdingPeriodName.equals(toCompare.holdingPeriodName) : toCompare.holdingPeriodName == null)
					&& (this.ransomTypeName != null ? this.ransomTypeName.equals(toCompare.ransomTypeName) : toCompare.ransomTypeName == null)
					&& (this.street != null ? this.street.equals(toCompare.street) : toCompare.street == null)
					&& (this.size != null ? this.size.equals(toCompare.size) : toCompare.size == null)
					&& (this.buildSize != null ? this.buildSize.equals(toCompare.buildSize) : toCompare.buildSize == null)
					&& (this.plan != null ? this.plan.equals(toCompare.plan) : toCompare.plan == null)
					
					&& (this.schoolPic != null ? this.schoolPic.equals(toCompare.schoolPic) : toCompare.schoolPic == null)
					&& (this.school != null ? this.school.equals(toCompare.school) : toCompare.school == null)
					&& (this.trafficPic != null ? this.trafficPic.equals(toCompare.trafficPic) : toCompare.trafficPic == null)
					&& (this.traffic != null ? this.traffic.equals(toCompare.traffic) : toCompare.traffic == null)
					&& (this.lifePic != null ? this.lifePic.equals(toCompare.lifePic) : toCompare.lifePic == null)
					&& (this.life != null ? this.life.equals(toCompare.life) : toCompare.life == null)
					
					&& (this.interestBegin != null ? this.interestBegin.equals(toCompare.interestBegin) : toCompare.interestBegin == null)
					&& (this.interestEnd != null ? this.interestEnd.equals(toCompare.interestEnd) : toCompare.interestEnd == null)
					&& (this.exitRule != null ? this.exitRule.equals(toCompare.exitRule) : toCompare.exitRule == null)
					&& (this.committedAt != null ? this.committedAt.equals(toCompare.committedAt) : toCompare.committedAt == null)
					&& (this.finishedAt != null ? this.finishedAt.equals(toCompare.finishedAt) : toCompare.finishedAt == null)
					&& (this.endedAt != null ? this.endedAt.equals(toCompare.endedAt) : toCompare.endedAt == null)
					&& (this.startedAt != null ? this.startedAt.equals(toCompare.startedAt) : toCompare.startedAt == null)
					&& (this.purchasers != null ? this.purchasers.equals(toCompare.purchasers) : toCompare.purchasers == null)
					&& (this.share != null ? this.share.equals(toCompare.share) : toCompare.share == null)
					&& (this.stages != null ? this.stages.equals(toCompare.stages) : toCompare.stages == null)
					&& (this.movements != null ? this.movements.equals(toCompare.movements) : toCompare.movements == null)
					&& (this.ebooks != null ? this.ebooks.equals(toCompare.ebooks) : toCompare.ebooks == null);

		} else {

			// Any obj that is null or not a Funding.
			return false;
		}
	}

	/**
	 * Builds the hash as result = 31 * result + term over every field in declaration order, the
	 * same fields equals compares, so equal objects give equal hashes.
	 */
	@Override
	public int hashCode() {

		// Example: id 5 and investtypeId 2 give 31 * 5 + 2 = 157 after the next line; later steps
		// multiply again, and the int arithmetic wraps silently on overflow.
		int result = id;
		result = 31 * result + investtypeId;
		result = 31 * result + (investtypeName != null ? investtypeName.hashCode() : 0);
		result = 31 * result + (investTypeRevenueText != null ? investTypeRevenueText.hashCode() : 0);
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + buytypeId;
		result = 31 * result + (buytypeName != null ? buytypeName.hashCode() : 0);
		result = 31 * result + withdrawtypeId;
		result = 31 * result + (withdrawtypeName != null ? withdrawtypeName.hashCode() : 0);
		result = 31 * result + (image != null ? image.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (llcLink != null ? llcLink.hashCode() : 0);
		// true contributes 1 and false contributes 0.
		result = 31 * result + (isNew ? 1 : 0);
		result = 31 * result + kindId;
		result = 31 * result + (kindName != null ? kindName.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (urlNew != null ? urlNew.hashCode() : 0);
		result = 31 * result + (areas != null ? areas.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + (cycle != null ? cycle.hashCode() : 0);
		result = 31 * result + unitPrice;
		// Scratch holder for the 64-bit pattern of each double before it is folded to 32 bits.
		long temporary = 0;
		temporary = Double.doubleToLongBits(totalRevenuePercent);
		// Folds the high and low halves together with XOR, as Double.hashCode does; for 1.0 the
		// bits are 0x3FF0000000000000, the shift gives 0x3FF00000, and the XOR cast to int yields
		// 0x3FF00000 (1072693248).
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		temporary = Double.doubleToLongBits(dailyRevenuePercent);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		temporary = Double.doubleToLongBits(supplyRevenuePercent);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		result = 31 * result + minRedemption;
		temporary = Double.doubleToLongBits(totalInvestment);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		result = 31 * result + allQuota;
		temporary = Double.doubleToLongBits(soldInvestment);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		result = 31 * result + soldQuota;
		// The List hash depends on element order, matching the order-sensitive comparison in
		// equals.
		result = 31 * result + (pics != null ? pics.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + maxQuota;
		result = 31 * result + holdingPeriodId;
		result = 31 * result + (holdingPeriodName != null ? holdingPeriodName.hashCode() : 0);
		result = 31 * result + ransomTypeId;
		result = 31 * result + (ransomTypeName != null ? ransomTypeName.hashCode() : 0);
		result = 31 * result + (street != null ? street.hashCode() : 0);
		temporary = Double.doubleToLongBits(bed);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		temporary = Double.doubleToLongBits(bath);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		temporary = Double.doubleToLongBits(garage);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		temporary = Double.doubleToLongBits(parlour);
		result = 31 * result + (int) (temporary ^ (temporary >>> 32));
		result = 31 * result + (size != null ? size.hashCode() : 0);
		result = 31 * result + (buildSize != null ? buildSize.hashCode() : 0);
		result = 31 * result + (plan != null ? plan.hashCode() : 0);
		result = 31 * result + profit;
		
		result = 31 * result + (schoolPic != null ? schoolPic.hashCode() : 0);
		result = 31 * result + (school != null ? school.hashCode() : 0);
		result = 31 * result + (trafficPic != null ? trafficPic.hashCode() : 0);
		result = 31 * result + (traffic != null ? traffic.hashCode() : 0);
		result = 31 * result + (lifePic != null ? lifePic.hashCode() : 0);
		result = 31 * result + (life != null ? life.hashCode() : 0);
		
		result = 31 * result + (interestBegin != null ? interestBegin.hashCode() : 0);
		result = 31 * result + (interestEnd != null ? interestEnd.hashCode() : 0);
		result = 31 * result + (exitRule != null ? exitRule.hashCode() : 0);
		result = 31 * result + (committedAt != null ? committedAt.hashCode() : 0);
		result = 31 * result + (finishedAt != null ? finishedAt.hashCode() : 0);
		result = 31 * result + (endedAt != null ? endedAt.hashCode() : 0);
		result = 31 * result + (startedAt != null ? startedAt.hashCode() : 0);
		result = 31 * result + commentCount;
		// like is folded in as 1 or 0, the same as isNew.
		result = 31 * result + (like ? 1 : 0);
		result = 31 * result + (purchasers != null ? purchasers.hashCode() : 0);
		result = 31 * result + (share != null ? share.hashCode() : 0);
		result = 31 * result + (stages != null ? stages.hashCode() : 0);
		result = 31 * result + (movements != null ? movements.hashCode() : 0);
		result = 31 * result + (ebooks != null ? ebooks.hashCode() : 0);
		// Reordering the steps above changes every hash value but not consistency with equals, as
		// long as each field still appears once.
		return result;
	}

	/**
	 * Lists every field; String fields appear in single quotes while numbers, booleans and objects
	 * appear bare through their own toString, and a null String prints as 'null', the same as the
	 * text null.
	 */
	@Override
	public String toString() {

		return "Funding{" + "id=" + id + ", investtypeId=" + investtypeId + ", investtypeName='" + investtypeName + '\''
				+ ", investTypeRevenueText='" + investTypeRevenueText + '\'' + ", currency=" + currency + ", buytypeId=" + buytypeId+ ", buytypeName='"
				+ buytypeName + '\'' + ", withdrawtypeId=" + withdrawtypeId + ", withdrawtypeName='" + withdrawtypeName + '\'' + ", image='" + image + '\''
				+ ", title='" + title + '\'' + ", llcLink='" + llcLink + '\'' + ", isNew=" + isNew + ", kindId=" + kindId + ", kindName='"
				+ kindName + '\'' + ", url='" + url + '\'' + ", urlNew='" + urlNew + '\'' + ", areas=" + areas + ", summary='"
				+ summary + '\'' + ", cycle='" + cycle + '\'' + ", unitPrice=" + unitPrice
				+ ", totalRevenuePercent=" + totalRevenuePercent + ", dailyRevenuePercent=" + dailyRevenuePercent + ", supplyRevenuePercent="
				+ supplyRevenuePercent + ", minRedemption=" + minRedemption + ", totalInvestment=" + totalInvestment + ", allQuota=" + allQuota
				+ ", soldInvestment=" + soldInvestment + ", soldQuota=" + soldQuota + ", pics=" + pics + ", description='" + description + '\''
				+ ", maxQuota=" + maxQuota + ", holdingPeriodId=" + holdingPeriodId + ", holdingPeriodName='" + holdingPeriodName + '\''
				+ ", ransomTypeId=" + ransomTypeId + ", ransomTypeName='" + ransomTypeName + '\'' + ", street='" + street + '\''
				+ ", bed=" + bed + ", bath=" + bath + ", garage=" + garage + ", parlour=" + parlour + ", size='"
				+ size + '\'' + ", buildSize='" + buildSize + '\'' + ", plan='" + plan + '\'' + ", profit=" + profit
				
				+ ", schoolPic='" + schoolPic + '\'' + ", school='" + school + '\'' + ", trafficPic='" + trafficPic + '\'' + ", traffic='" + traffic + '\''
				+ ", lifePic='" + lifePic + '\'' + ", life='" + life + '\'' 
				
				+ ", interestBegin='" + interestBegin + '\'' + ", interestEnd='"
				+ interestEnd + '\'' + ", exitRule='" + exitRule + '\'' + ", committedAt='" + committedAt + '\'' + ", finishedAt='" + finishedAt + '\''
				+ ", endedAt='" + endedAt + '\'' + ", startedAt='" + startedAt + '\'' + ", commentCount=" + commentCount + ", like=" + like
				+ ", purchasers=" + purchasers + ", share=" + share + ", stages=" + stages + ", movements=" + movements + ", ebooks=" + ebooks + '}';
	}

	/**
	 * Returns the text stored by setInvestTypeRevenueText, which equals and hashCode also cover.
	 */
	public String getInvestTypeRevenueText() {
		return investTypeRevenueText;
	}

	/**
	 * Returns the count as set; nothing here derives it from other fields.
	 */
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Returns the stored Container reference itself.
	 */
	public Container<Purchaser> getPurchasers() {
		return purchasers;
	}
}
