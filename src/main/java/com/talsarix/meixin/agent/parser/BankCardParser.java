/*
 * Converts one bank card JSON object into a BankCard. The nested bank object is flattened into
 * bankId and bankName. The nested area object yields separate Province and City objects.
 * WithdrawRecordParser also uses this method for the card inside a withdrawal record.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.BankCard;
import com.talsarix.meixin.agent.entity.City;
import com.talsarix.meixin.agent.entity.Province;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardParser {
	public static BankCard parseBankCard(JSONObject jsonObject) throws JSONException {
		BankCard bankCard = new BankCard();
		if (jsonObject.has("id") && !jsonObject.isNull("id")) {
			bankCard.setId(jsonObject.getInt("id"));
		}
		if (jsonObject.has("number") && !jsonObject.isNull("number")) {
			bankCard.setNumber(jsonObject.getString("number"));
		}
		// The bank's id and name go straight onto the card, so there is no bank object to
		// null-check afterwards.
		if (jsonObject.has("bank") && !jsonObject.isNull("bank")) {
			JSONObject j_bank = jsonObject.getJSONObject("bank");
			if (j_bank.has("id") && !j_bank.isNull("id")) {
				bankCard.setBankId(j_bank.getInt("id"));
			}
			if (j_bank.has("name") && !j_bank.isNull("name")) {
				bankCard.setBankName(j_bank.getString("name"));
			}
		}
		// area is only a wrapper. Its province and city are handled independently, so either can
		// be set without the other.
		if (jsonObject.has("area") && !jsonObject.isNull("area")) {
			JSONObject j_area = jsonObject.getJSONObject("area");
			// The Province is attached even if it has neither id nor name, giving an empty object
			// rather than null.
			if (j_area.has("province") && !j_area.isNull("province")) {
				JSONObject j_province = j_area.getJSONObject("province");
				Province province = new Province();
				if (j_province.has("id") && !j_province.isNull("id")) {
					province.setProvinceId(j_province.getInt("id"));
				}
				if (j_province.has("name") && !j_province.isNull("name")) {
					province.setProvinceName(j_province.getString("name"));
				}
				bankCard.setProvince(province);
			}
			if (j_area.has("city") && !j_area.isNull("city")) {
				JSONObject j_city = j_area.getJSONObject("city");
				City city = new City();
				if (j_city.has("id") && !j_city.isNull("id")) {
					city.setId(j_city.getInt("id"));
				}
				if (j_city.has("name") && !j_city.isNull("name")) {
					city.setName(j_city.getString("name"));
				}
				bankCard.setCity(city);
			}
		}
		// getBoolean also accepts the strings "true" and "false", ignoring case. Other values
		// throw.
		if (jsonObject.has("isdefault") && !jsonObject.isNull("isdefault")) {
			bankCard.setDefault(jsonObject.getBoolean("isdefault"));
		}
		return bankCard;
	}
}
