/*
 * Reads two lists, province and bank, into one BankCardOption. Each element of either array is
 * handed to SimpleItemParser.parse, and the results are kept in array order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.BankCardOption;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Province;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankAreaParser {
	public static BankCardOption parseBankArea(JSONObject jsonObject) throws JSONException {
		BankCardOption bankCardOption = new BankCardOption();
		// A missing or null province key leaves the provinces unset. An empty array sets an empty
		// Container.
		if (jsonObject.has("province") && !jsonObject.isNull("province")) {
			JSONArray j_province = jsonObject.getJSONArray("province");
			Container<Province> provinces = new Container<Province>();
			for (int i = 0; i < j_province.length(); i++) {
				Province province = SimpleItemParser.parse(j_province.getJSONObject(i));
				provinces.add(province);
			}
			bankCardOption.setProvinces(provinces);
		}
		if (jsonObject.has("bank") && !jsonObject.isNull("bank")) {
			JSONArray j_bank = jsonObject.getJSONArray("bank");
			// Bank entries are parsed by the same item parser and held as Province values, like
			// the provinces.
			Container<Province> banks = new Container<Province>();
			for (int i = 0; i < j_bank.length(); i++) {
				Province bank = SimpleItemParser.parse(j_bank.getJSONObject(i));
				banks.add(bank);
			}
			bankCardOption.setBanks(banks);
		}
		return bankCardOption;
	}
}
