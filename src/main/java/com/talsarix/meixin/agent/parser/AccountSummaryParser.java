/*
 * Turns an account summary JSON object into an Account, filling four totals and then a Container
 * of CurrencyAccount built from the accounts array. Each array element is flattened: its nested
 * currency object's fields are copied straight onto the CurrencyAccount, not kept as a separate
 * object. Keys that are absent or JSON null are skipped. A wrongly typed value throws
 * JSONException to the caller.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Account;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.CurrencyAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSummaryParser {
	/**
	 * The returned Account is never null. Only the fields whose keys carried values are set.
	 */
	public static Account parseAccountSummary(JSONObject jsonObject) throws JSONException {
		Account account = new Account();
		if (jsonObject.has("member_cashes") && !jsonObject.isNull("member_cashes")) {
			account.setMemberCashes(jsonObject.getDouble("member_cashes"));
		}
		if (jsonObject.has("total_invest") && !jsonObject.isNull("total_invest")) {
			account.setTotalInvest(jsonObject.getDouble("total_invest"));
		}
		if (jsonObject.has("total_income") && !jsonObject.isNull("total_income")) {
			account.setTotalIncome(jsonObject.getDouble("total_income"));
		}
		if (jsonObject.has("invest_count") && !jsonObject.isNull("invest_count")) {
			account.setInvestCount(jsonObject.getInt("invest_count"));
		}
		// If accounts is missing or null, setCurrencyAccounts is never called. An empty array
		// instead sets an empty Container.
		if (jsonObject.has("accounts") && !jsonObject.isNull("accounts")) {
			JSONArray jA_accounts = jsonObject.getJSONArray("accounts");
			Container<CurrencyAccount> currencyAccounts = new Container<CurrencyAccount>();
			// Each element must be a JSON object, or getJSONObject throws. Entries are added in
			// array order, one CurrencyAccount per element.
			for (int i = 0; i < jA_accounts.length(); i++) {
				JSONObject j_account = jA_accounts.getJSONObject(i);
				CurrencyAccount currencyAccount = new CurrencyAccount();
				// Currency id, name, code, rate and sign become currency-prefixed fields of the
				// CurrencyAccount. A missing currency leaves all five unset while cashes and
				// totals are still read.
				if (j_account.has("currency") && !j_account.isNull("currency")) {
					JSONObject j_currency = j_account.getJSONObject("currency");
					if (j_currency.has("id") && !j_currency.isNull("id")) {
						currencyAccount.setCurrencyId(j_currency.getInt("id"));
					}
					if (j_currency.has("name") && !j_currency.isNull("name")) {
						currencyAccount.setCurrencyName(j_currency.getString("name"));
					}
					if (j_currency.has("code") && !j_currency.isNull("code")) {
						currencyAccount.setCurrencyCode(j_currency.getString("code"));
					}
					if (j_currency.has("rate") && !j_currency.isNull("rate")) {
						currencyAccount.setCurrencyRate(j_currency.getDouble("rate"));
					}
					if (j_currency.has("sign") && !j_currency.isNull("sign")) {
						currencyAccount.setCurrencySign(j_currency.getString("sign"));
					}
				}
				if (j_account.has("cashes") && !j_account.isNull("cashes")) {
					currencyAccount.setCashes(j_account.getDouble("cashes"));
				}
				if (j_account.has("total_invest") && !j_account.isNull("total_invest")) {
					currencyAccount.setTotalInvest(j_account.getDouble("total_invest"));
				}
				if (j_account.has("total_income") && !j_account.isNull("total_income")) {
					currencyAccount.setTotalIncome(j_account.getDouble("total_income"));
				}
				currencyAccounts.add(currencyAccount);
			}
			account.setCurrencyAccounts(currencyAccounts);
		}
		return account;
	}
}
