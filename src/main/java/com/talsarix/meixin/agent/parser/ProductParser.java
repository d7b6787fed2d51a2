/*
 * Builds one Funding from a product JSON object by copying each recognised key onto its setter, so
 * which fields get filled depends on which keys the payload carries. Top-level scalars are read
 * only when the key is present and non-null; otherwise the Funding keeps its defaults. Nested
 * objects and arrays become Currency, Area, Purchaser, Share, Stage, Movement and Ebook values
 * built inline. No JSONException is caught, so a wrong type or a missing required inner key aborts
 * the whole product, and HomePageParser passes that failure up for the whole page.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Area;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Movement;
import com.talsarix.meixin.agent.entity.Purchaser;
import com.talsarix.meixin.agent.entity.Share;
import com.talsarix.meixin.agent.entity.Stage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {
	/**
	 * Each block reads only its own key and sets only its own fields. Reordering blocks changes
	 * nothing but which bad key is reported first.
	 */
	public static Funding parseProduct (JSONObject data) throws JSONException {
		Funding funding = new Funding();
		
		// An absent or null id leaves the Funding's default id; a non-numeric string such as "abc"
		// makes getInt throw.
		if (data.has("id") && !data.isNull("id")) {
			funding.setId(data.getInt("id"));
		}
		// Currency is the nested object whose inner fields are each guarded, so a sparse currency
		// object still yields a Currency. The rate is read as a double, so an integer rate like 7
		// becomes 7.0.
		if (data.has("currency") && !data.isNull("currency")) {
			JSONObject currencyObject = data.getJSONObject("currency");
			Currency currency = new Currency();
			
			if (currencyObject.has("id") && !currencyObject.isNull("id")) {
				currency.setId(currencyObject.getInt("id"));
			}
			if (currencyObject.has("name") && !currencyObject.isNull("name")) {
				currency.setName(currencyObject.getString("name"));
			}
			if (currencyObject.has("code") && !currencyObject.isNull("code")) {
				currency.setCode(currencyObject.getString("code"));
			}
			if (currencyObject.has("rate") && !currencyObject.isNull("rate")) {
				currency.setRate(currencyObject.getDouble("rate"));
			}
			if (currencyObject.has("sign") && !currencyObject.isNull("sign")) {
				currency.setSign(currencyObject.getString("sign"));
			}
			
			funding.setCurrency(currency);
		}
		// Unlike currency, id, name and revenueText inside investtype are read unguarded. An
		// investtype object missing any of them, or holding a null id, throws and discards the
		// whole Funding. buytype, withdrawtype and kind below follow the same rule.
		if (data.has("investtype") && !data.isNull("investtype")) {
			JSONObject investtype = data.getJSONObject("investtype");
			funding.setInvesttypeId(investtype.getInt("id"));
			funding.setInvesttypeName(investtype.getString("name"));
			funding.setInvestTypeRevenueText(investtype.getString("revenueText"));
		}
		if (data.has("buytype") && !data.isNull("buytype")) {
			JSONObject buytype = data.getJSONObject("buytype");
			funding.setBuytypeId(buytype.getInt("id"));
			funding.setBuytypeName(buytype.getString("name"));
		}
		if (data.has("withdrawtype") && !data.isNull("withdrawtype")) {
			JSONObject withdrawtype = data.getJSONObject("withdrawtype");
			funding.setWithdrawtypeId(withdrawtype.getInt("id"));
			funding.setWithdrawtypeName(withdrawtype.getString("name"));
		}
		if (data.has("kind") && !data.isNull("kind")) {
			JSONObject kind = data.getJSONObject("kind");
			funding.setKindId(kind.getInt("id"));
			funding.setKindName(kind.getString("name"));
		}
		// url and url_new are stored in separate fields; neither is used as a fallback for the
		// other.
		if (data.has("url") && !data.isNull("url")) {
			funding.setUrl(data.getString("url"));
		}
		if (data.has("url_new") && !data.isNull("url_new")) {
			funding.setUrlNew(data.getString("url_new"));
		}
		// Areas are attached only for a non-empty array; an empty one leaves the Funding's areas
		// as they were, not as an empty container. Each element must be an object with id and
		// name, or the parse fails.
		if (data.has("area") && !data.isNull("area")) {
			JSONArray areasArray = data.getJSONArray("area");
			if (areasArray.length() > 0) {
				Container<Area> areas = new Container<Area>();
				for (int j = 0; j < areasArray.length(); j++) {
					JSONObject area = areasArray.getJSONObject(j);
					Area a = new Area();
					a.setId(area.getInt("id"));
					a.setName(area.getString("name"));
					
					areas.add(a);
				}
				
				funding.setAreas(areas);
			}
		}
		if (data.has("image") && !data.isNull("image")) {
			funding.setImage(data.getString("image"));
		}
		if (data.has("title") && !data.isNull("title")) {
			funding.setTitle(data.getString("title"));
		}
		if (data.has("llcLink") && !data.isNull("llcLink")) {
			funding.setLlcLink(data.getString("llcLink"));
		}
		// getBoolean accepts a JSON boolean or the strings "true" and "false"; any other value,
		// such as 1, throws.
		if (data.has("is_new") && !data.isNull("is_new")) {
			funding.setNew(data.getBoolean("is_new"));
		}
		if (data.has("summary") && !data.isNull("summary")) {
			funding.setSummary(data.getString("summary"));
		}
		if (data.has("cycle") && !data.isNull("cycle")) {
			funding.setCycle(data.getString("cycle"));
		}
		// getInt truncates a fractional number toward zero, so a unitPrice of 99.9 is stored as
		// 99. The same holds for minRedemption, allQuota, soldQuota, maxQuota, profit,
		// comment_count and each purchaser's amount.
		if (data.has("unitPrice") && !data.isNull("unitPrice")) {
			funding.setUnitPrice(data.getInt("unitPrice"));
		}
		// Percentages and investment totals are doubles, so fractions survive; an integer such as
		// 5 in the JSON becomes 5.0.
		if (data.has("totalRevenuePercent") && !data.isNull("totalRevenuePercent")) {
			funding.setTotalRevenuePercent(data.getDouble("totalRevenuePercent"));
		}
		if (data.has("dailyRevenuePercent") && !data.isNull("dailyRevenuePercent")) {
			funding.setDailyRevenuePercent(data.getDouble("dailyRevenuePercent"));
		}
		if (data.has("supplyRevenuePercent") && !data.isNull("supplyRevenuePercent")) {
			funding.setSupplyRevenuePercent(data.getDouble("supplyRevenuePercent"));
		}
		if (data.has("minRedemption") && !data.isNull("minRedemption")) {
			funding.setMinRedemption(data.getInt("minRedemption"));
		}
		if (data.has("totalInvestment") && !data.isNull("totalInvestment")) {
			funding.setTotalInvestment(data.getDouble("totalInvestment"));
		}
		if (data.has("allQuota") && !data.isNull("allQuota")) {
			funding.setAllQuota(data.getInt("allQuota"));
		}
		if (data.has("soldInvestment") && !data.isNull("soldInvestment")) {
			funding.setSoldInvestment(data.getDouble("soldInvestment"));
		}
		if (data.has("soldQuota") && !data.isNull("soldQuota")) {
			funding.setSoldQuota(data.getInt("soldQuota"));
		}
		// The list is created before the length check but attached only when non-empty, so an
		// empty pics array leaves pics untouched. Each element is read with getString.
		if (data.has("pics") && !data.isNull("pics")) {
			JSONArray picsJSONArray = data.getJSONArray("pics");
			ArrayList<String> pics = new ArrayList<String>();
			if (picsJSONArray.length() > 0) {
				for (int i = 0; i < picsJSONArray.length(); i++) {
					pics.add(picsJSONArray.getString(i));
				}
				funding.setPics(pics);
			}
		}
		if (data.has("description") && !data.isNull("description")) {
			funding.setDescription(data.getString("description"));
		}
		if (data.has("maxQuota") && !data.isNull("maxQuota")) {
			funding.setMaxQuota(data.getInt("maxQuota"));
		}
		// As with investtype, id and name inside holdingPeriod and ransomType are required once
		// the outer object is present and non-null.
		if (data.has("holdingPeriod") && !data.isNull("holdingPeriod")) {
			JSONObject holdingPeriodJSONObject = data.getJSONObject("holdingPeriod");
			funding.setHoldingPeriodId(holdingPeriodJSONObject.getInt("id"));
			funding.setHoldingPeriodName(holdingPeriodJSONObject.getString("name"));
		}
		if (data.has("ransomType") && !data.isNull("ransomType")) {
			JSONObject ransomTypeJSONObject = data.getJSONObject("ransomType");
			funding.setRansomTypeId(ransomTypeJSONObject.getInt("id"));
			funding.setRansomTypeName(ransomTypeJSONObject.getString("name"));
		}
		if (data.has("street") && !data.isNull("street")) {
			funding.setStreet(data.getString("street"));
		}
		// Room counts are doubles, so values like 1.5 baths are kept. size, buildsize and plan
		// below are kept as raw strings with no unit parsing.
		if (data.has("bed") && !data.isNull("bed")) {
			funding.setBed(data.getDouble("bed"));
		}
		if (data.has("parlour") && !data.isNull("parlour")) {
			funding.setParlour(data.getDouble("parlour"));
		}
		if (data.has("bath") && !data.isNull("bath")) {
			funding.setBath(data.getDouble("bath"));
		}
		if (data.has("garage") && !data.isNull("garage")) {
			funding.setGarage(data.getDouble("garage"));
		}
		if (data.has("size") && !data.isNull("size")) {
			funding.setSize(data.getString("size"));
		}
		if (data.has("buildsize") && !data.isNull("buildsize")) {
			funding.setBuildSize(data.getString("buildsize"));
		}
		if (data.has("plan") && !data.isNull("plan")) {
			funding.setPlan(data.getString("plan"));
		}
		if (data.has("profit") && !data.isNull("profit")) {
			funding.setProfit(data.getInt("profit"));
		}
		// school, traffic and life each come as a picture and a text key, stored independently, so
		// either half may be present without the other.
		if (data.has("schoolPic") && !data.isNull("schoolPic")) {
			funding.setSchoolPic(data.getString("schoolPic"));
		}
		if (data.has("school") && !data.isNull("school")) {
			funding.setSchool(data.getString("school"));
		}
		if (data.has("trafficPic") && !data.isNull("trafficPic")) {
			funding.setTrafficPic(data.getString("trafficPic"));
		}
		if (data.has("traffic") && !data.isNull("traffic")) {
			funding.setTraffic(data.getString("traffic"));
		}
		if (data.has("lifePic") && !data.isNull("lifePic")) {
			funding.setLifePic(data.getString("lifePic"));
		}
		if (data.has("life") && !data.isNull("life")) {
			funding.setLife(data.getString("life"));
		}
		// Interest, commit and start/end timestamps are copied as raw strings; no date parsing or
		// format check happens here, so consumers must parse them.
		if (data.has("interest_begin") && !data.isNull("interest_begin")) {
			funding.setInterestBegin(data.getString("interest_begin"));
		}
		if (data.has("interest_end") && !data.isNull("interest_end")) {
			funding.setInterestEnd(data.getString("interest_end"));
		}
		if (data.has("exit_rule") && !data.isNull("exit_rule")) {
			funding.setExitRule(data.getString("exit_rule"));
		}
		if (data.has("committed_at") && !data.isNull("committed_at")) {
			funding.setCommittedAt(data.getString("committed_at"));
		}
		if (data.has("finished_at") && !data.isNull("finished_at")) {
			funding.setFinishedAt(data.getString("finished_at"));
		}
		if (data.has("started_at") && !data.isNull("started_at")) {
			funding.setStartedAt(data.getString("started_at"));
		}
		if (data.has("ended_at") && !data.isNull("ended_at")) {
			funding.setEndedAt(data.getString("ended_at"));
		}
		if (data.has("comment_count") && !data.isNull("comment_count")) {
			funding.setCommentCount(data.getInt("comment_count"));
		}
		// like uses the same getBoolean rules as is_new, so a numeric flag throws.
		if (data.has("like") && !data.isNull("like")) {
			funding.setLike(data.getBoolean("like"));
		}
		// Purchasers follow the non-empty rule used for areas. Each purchaser field is guarded on
		// its own, so an element with no known keys still adds a blank Purchaser; non-object
		// elements make getJSONObject throw.
		if (data.has("purchasers") && !data.isNull("purchasers")) {
			JSONArray purchasersJSONArray = data.getJSONArray("purchasers");
			Container<Purchaser> purchasers = new Container<Purchaser>();
			if (purchasersJSONArray.length() > 0) {
				for (int i = 0; i < purchasersJSONArray.length(); i++) {
					JSONObject purchaseJSONObject = purchasersJSONArray.getJSONObject(i);
					Purchaser purchaser = new Purchaser();
					if (purchaseJSONObject.has("id") && !purchaseJSONObject.isNull("id")) {
						purchaser.setId(purchaseJSONObject.getInt("id"));
					}
					if (purchaseJSONObject.has("nickname") && !purchaseJSONObject.isNull("nickname")) {
						purchaser.setNickname(purchaseJSONObject.getString("nickname"));
					}
					if (purchaseJSONObject.has("portrait") && !purchaseJSONObject.isNull("portrait")) {
						purchaser.setPortrait(purchaseJSONObject.getString("portrait"));
					}
					if (purchaseJSONObject.has("mobile") && !purchaseJSONObject.isNull("mobile")) {
						purchaser.setMobile(purchaseJSONObject.getString("mobile"));
					}
					if (purchaseJSONObject.has("amount") && !purchaseJSONObject.isNull("amount")) {
						purchaser.setAmount(purchaseJSONObject.getInt("amount"));
					}
					if (purchaseJSONObject.has("pay_at") && !purchaseJSONObject.isNull("pay_at")) {
						purchaser.setPayAt(purchaseJSONObject.getString("pay_at"));
					}
					if (purchaseJSONObject.has("title") && !purchaseJSONObject.isNull("title")) {
						purchaser.setTitle(purchaseJSONObject.getString("title"));
					}
					if (purchaseJSONObject.has("subtitle") && !purchaseJSONObject.isNull("subtitle")) {
						purchaser.setSubtitle(purchaseJSONObject.getString("subtitle"));
					}

					purchasers.add(purchaser);
				}
				funding.setPurchasers(purchasers);
			}
		}
		// A Share is attached whenever sharing is a non-null object, even if none of title, image,
		// brief or url is present, giving an empty Share.
		if (data.has("sharing") && !data.isNull("sharing")) {
			JSONObject shareObject = data.getJSONObject("sharing");
			Share share = new Share();
			
			if (shareObject.has("title") && !shareObject.isNull("title")) {
				share.setTitle(shareObject.getString("title"));
			}
			if (shareObject.has("image") && !shareObject.isNull("image")) {
				share.setImage(shareObject.getString("image"));
			}
			if (shareObject.has("brief") && !shareObject.isNull("brief")) {
				share.setBrief(shareObject.getString("brief"));;
			}
			if (shareObject.has("url") && !shareObject.isNull("url")) {
				share.setUrl(shareObject.getString("url"));;
			}
			
			funding.setShare(share);
		}
		// Stages follow the non-empty rule. The nested state object's id and name go onto the
		// Stage itself as stateId and stateName, each guarded, so a stage without state keeps its
		// defaults.
		if (data.has("stages") && !data.isNull("stages")) {
			JSONArray stagesJSONArray = data.getJSONArray("stages");
			Container<Stage> stages = new Container<Stage>();
			if (stagesJSONArray.length() > 0) {
				for (int i = 0; i < stagesJSONArray.length(); i++) {
					JSONObject stageJSONObject = stagesJSONArray.getJSONObject(i);
					Stage stage = new Stage();
					if (stageJSONObject.has("id") && !stageJSONObject.isNull("id")) {
						stage.setId(stageJSONObject.getInt("id"));
					}
					if (stageJSONObject.has("title") && !stageJSONObject.isNull("title")) {
						stage.setTitle(stageJSONObject.getString("title"));
					}
					if (stageJSONObject.has("content") && !stageJSONObject.isNull("content")) {
						stage.setContent(stageJSONObject.getString("content"));
					}
					if (stageJSONObject.has("state") && !stageJSONObject.isNull("state")) {
						JSONObject stateJSONObject = stageJSONObject.getJSONObject("state");
						if (stateJSONObject.has("id") && !stateJSONObject.isNull("id")) {
							stage.setStateId(stateJSONObject.getInt("id"));
						}
						if (stateJSONObject.has("name") && !stateJSONObject.isNull("name")) {
							stage.setStateName(stateJSONObject.getString("name"));
						}
					}
					
					stages.add(stage);
				}
				funding.setStages(stages);
			}
		}
		// Movements use the same pattern of guarded per-field reads and one entity per element in
		// array order. They are attached only when at least one element exists.
		if (data.has("movements") && !data.isNull("movements")) {
			JSONArray movementsJSONArray = data.getJSONArray("movements");
			Container<Movement> movements = new Container<Movement>();
			if (movementsJSONArray.length() > 0) {
				for (int i = 0; i < movementsJSONArray.length(); i++) {
					JSONObject movementJSONObject = movementsJSONArray.getJSONObject(i);
					Movement movement = new Movement();
					if (movementJSONObject.has("id") && !movementJSONObject.isNull("id")) {
						movement.setId(movementJSONObject.getInt("id"));
					}
					if (movementJSONObject.has("title") && !movementJSONObject.isNull("title")) {
						movement.setTitle(movementJSONObject.getString("title"));
					}
					if (movementJSONObject.has("content") && !movementJSONObject.isNull("content")) {
						movement.setContent(movementJSONObject.getString("content"));
					}
					if (movementJSONObject.has("icon") && !movementJSONObject.isNull("icon")) {
						movement.setIcon(movementJSONObject.getString("icon"));
					}
					if (movementJSONObject.has("link") && !movementJSONObject.isNull("link")) {
						movement.setLink(movementJSONObject.getString("link"));
					}
					movements.add(movement);
				}
				funding.setMovements(movements);
			}
		}
		// Each ebook keeps only path, legend and cover strings; as with the other lists, elements
		// must be objects or getJSONObject throws.
		if (data.has("ebooks") && !data.isNull("ebooks")) {
			JSONArray ebooksJSONArray = data.getJSONArray("ebooks");
			Container<Ebook> ebooks = new Container<Ebook>();
			if (ebooksJSONArray.length() > 0) {
				for (int i = 0; i < ebooksJSONArray.length(); i++) {
					JSONObject ebookJSONObject = ebooksJSONArray.getJSONObject(i);
					Ebook ebook = new Ebook();
					if (ebookJSONObject.has("path") && !ebookJSONObject.isNull("path")) {
						ebook.setPath(ebookJSONObject.getString("path"));
					}
					if (ebookJSONObject.has("legend") && !ebookJSONObject.isNull("legend")) {
						ebook.setLegend(ebookJSONObject.getString("legend"));
					}
					if (ebookJSONObject.has("cover") && !ebookJSONObject.isNull("cover")) {
						ebook.setCover(ebookJSONObject.getString("cover"));
					}
					ebooks.add(ebook);
				}
				funding.setEbooks(ebooks);
			}
		}
		// The result is never null; an empty input object yields a Funding holding only its
		// default values.
		return funding;
	}
}
