/*
 * Builds a Container of BankCard from the bankcards array, passing each element to
 * BankCardParser.parseBankCard.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.BankCard;
import com.talsarix.meixin.agent.entity.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListParser {
	public static Container<BankCard> parseBankCardList(JSONObject jsonObject) throws JSONException {
		// Stays null when bankcards is absent or JSON null. An empty array returns an empty
		// Container instead.
		Container<BankCard> container = null;
		if (jsonObject.has("bankcards") && !jsonObject.isNull("bankcards")) {
			JSONArray j_bankcards = jsonObject.getJSONArray("bankcards");
			container = new Container<BankCard>();
			for (int i = 0; i < j_bankcards.length(); i++) {
				BankCard bankCard = BankCardParser.parseBankCard(j_bankcards.getJSONObject(i));
				container.add(bankCard);
			}
		}
		return container;
	}
}
