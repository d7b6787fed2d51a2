/*
 * Builds a WithdrawUSA from one JSON object by copying top-level values and two nested objects,
 * currency and abroadCard, into setter calls. Each key is read only when it is present and not
 * JSON null. A missing or null key leaves the matching field as a new WithdrawUSA starts. A value
 * of the wrong shape makes the org.json getter throw JSONException, which reaches the caller and
 * discards the partly filled object. An example is a non-numeric amount, or a currency that is not
 * an object.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.WithdrawUSA;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailParser {
	/**
	 * Each key is read on its own, so the order of the checks does not change the result. The
	 * first getter that throws ends the method.
	 */
	public static WithdrawUSA parseAccountDetail(JSONObject jsonObject) throws JSONException {
		WithdrawUSA withdrawUSA = new WithdrawUSA();
		if (jsonObject.has("id") && !jsonObject.isNull("id")) {
			withdrawUSA.setId(jsonObject.getInt("id"));
		}
		// A Currency is created as soon as the currency key holds a value. It is attached even
		// when none of its five inner keys is present, so the caller then gets an empty Currency
		// rather than null.
		if (jsonObject.has("currency") && !jsonObject.isNull("currency")) {
			JSONObject j_currency = jsonObject.getJSONObject("currency");
			Currency currency = new Currency();
			if (j_currency.has("id") && !j_currency.isNull("id")) {
				currency.setId(j_currency.getInt("id"));
			}
			if (j_currency.has("name") && !j_currency.isNull("name")) {
				currency.setName(j_currency.getString("name"));
			}
			if (j_currency.has("code") && !j_currency.isNull("code")) {
				currency.setCode(j_currency.getString("code"));
			}
			// getDouble also accepts a numeric string such as "6.5". An integer value like 7 comes
			// back as 7.0.
			if (j_currency.has("rate") && !j_currency.isNull("rate")) {
				currency.setRate(j_currency.getDouble("rate"));
			}
			if (j_currency.has("sign") && !j_currency.isNull("sign")) {
				currency.setSign(j_currency.getString("sign"));
			}
			withdrawUSA.setCurrency(currency);
		}
		// Same pattern as currency: an abroadCard that is an empty object still yields an
		// attached, empty AbroadCard.
		if (jsonObject.has("abroadCard") && !jsonObject.isNull("abroadCard")) {
			JSONObject j_abroadCard = jsonObject.getJSONObject("abroadCard");
			AbroadCard abroadCard = new AbroadCard();
			if (j_abroadCard.has("id") && !j_abroadCard.isNull("id")) {
				abroadCard.setId(j_abroadCard.getInt("id"));
			}
			if (j_abroadCard.has("swift") && !j_abroadCard.isNull("swift")) {
				abroadCard.setSwift(j_abroadCard.getString("swift"));
			}
			if (j_abroadCard.has("username") && !j_abroadCard.isNull("username")) {
				abroadCard.setUsername(j_abroadCard.getString("username"));
			}
			// usernumber is read with getString, unlike the int id above it.
			if (j_abroadCard.has("usernumber") && !j_abroadCard.isNull("usernumber")) {
				abroadCard.setUsernumber(j_abroadCard.getString("usernumber"));
			}
			withdrawUSA.setAbroadCard(abroadCard);
		}
		if (jsonObject.has("amount") && !jsonObject.isNull("amount")) {
			withdrawUSA.setAmount(jsonObject.getDouble("amount"));
		}
		if (jsonObject.has("fee") && !jsonObject.isNull("fee")) {
			withdrawUSA.setFee(jsonObject.getDouble("fee"));
		}
		// created_at and the confirm/apply fields below, with their _expect partners, are stored
		// as the raw strings sent. No date parsing happens here.
		if (jsonObject.has("created_at") && !jsonObject.isNull("created_at")) {
			withdrawUSA.setCreatedAt(jsonObject.getString("created_at"));
		}
		if (jsonObject.has("accountingConfirm") && !jsonObject.isNull("accountingConfirm")) {
			withdrawUSA.setAccountingConfirm(jsonObject.getString("accountingConfirm"));
		}
		if (jsonObject.has("accountingConfirm_expect") && !jsonObject.isNull("accountingConfirm_expect")) {
			withdrawUSA.setAccountingConfirmExpect(jsonObject.getString("accountingConfirm_expect"));
		}
		if (jsonObject.has("chinapayApply") && !jsonObject.isNull("chinapayApply")) {
			withdrawUSA.setChinapayApply(jsonObject.getString("chinapayApply"));
		}
		if (jsonObject.has("chinapayApply_expect") && !jsonObject.isNull("chinapayApply_expect")) {
			withdrawUSA.setChinapayApplyExpect(jsonObject.getString("chinapayApply_expect"));
		}
		if (jsonObject.has("chinapayConfirm") && !jsonObject.isNull("chinapayConfirm")) {
			withdrawUSA.setChinapayConfirm(jsonObject.getString("chinapayConfirm"));
		}
		if (jsonObject.has("chinapayConfirm_expect") && !jsonObject.isNull("chinapayConfirm_expect")) {
			withdrawUSA.setChinapayConfirmExpect(jsonObject.getString("chinapayConfirm_expect"));
		}
		// availablecashes is read as a double, like amount and fee.
		if (jsonObject.has("availablecashes") && !jsonObject.isNull("availablecashes")) {
			withdrawUSA.setAvailableCashes(jsonObject.getDouble("availablecashes"));
		}
		if (jsonObject.has("notes") && !jsonObject.isNull("notes")) {
			withdrawUSA.setNotes(jsonObject.getString("notes"));
		}
		return withdrawUSA;
	}
}
