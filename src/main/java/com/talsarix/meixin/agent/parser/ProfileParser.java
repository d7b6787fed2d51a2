/*
 * Converts a member profile JSON object into a Member, reading real name, identity card, whether a
 * pay password exists, the caches amount and a list of per-currency accounts. Each key is read
 * only when it is present and not JSON null, so absent data leaves the Member's own defaults. The
 * accounts array is walked in order and turned into a Container of CurrencyAccount values, which
 * is then set on the member.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.CurrencyAccount;
import com.talsarix.meixin.agent.entity.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser {

    public static Member parseProfile(JSONObject jsonObject) throws JSONException {
        Member member = new Member();

        if (jsonObject.has("realname") && !jsonObject.isNull("realname")) {
            member.setRealName(jsonObject.getString("realname"));
        }
        if (jsonObject.has("identitycard") && !jsonObject.isNull("identitycard")) {
            member.setIdentityCard(jsonObject.getString("identitycard"));
        }
        if (jsonObject.has("paypasswordexist") && !jsonObject.isNull("paypasswordexist")) {
            member.setPayPasswordExist(jsonObject.getBoolean("paypasswordexist"));
        }
        if (jsonObject.has("caches") && !jsonObject.isNull("caches")) {
            member.setCaches(jsonObject.getDouble("caches"));
        }
        // When accounts is missing or null, setCurrencyAccounts is not called, so the member keeps
        // whatever list it started with.
        if (jsonObject.has("accounts") && !jsonObject.isNull("accounts")) {
            JSONArray accounts = jsonObject.getJSONArray("accounts");
            Container<CurrencyAccount> currencies = new Container<CurrencyAccount>();
            // Array order is kept: entry i becomes element i of the container. For example, a
            // two-entry array gives a container of size two, even if one entry has no currency.
            for (int i = 0; i < accounts.length(); i++) {
                // getJSONObject throws JSONException when an entry is not an object, which aborts
                // the whole profile parse.
                JSONObject accountObject = accounts.getJSONObject(i);
                CurrencyAccount currencyAccount = new CurrencyAccount();
                // Currency details sit in a nested object; without it the account is still added,
                // with at most its cashes set.
                if (accountObject.has("currency") && !accountObject.isNull("currency")) {
                    JSONObject currencyObject = accountObject.getJSONObject("currency");
                    if (currencyObject.has("id") && !currencyObject.isNull("id")) {
                        currencyAccount.setCurrencyId(currencyObject.getInt("id"));
                    }
                    if (currencyObject.has("name") && !currencyObject.isNull("name")) {
                        currencyAccount.setCurrencyName(currencyObject.getString("name"));
                    }
                    if (currencyObject.has("code") && !currencyObject.isNull("code")) {
                        currencyAccount.setCurrencyCode(currencyObject.getString("code"));
                    }
                    if (currencyObject.has("rate") && !currencyObject.isNull("rate")) {
                        currencyAccount.setCurrencyRate(currencyObject.getDouble("rate"));
                    }
                    if (currencyObject.has("sign") && !currencyObject.isNull("sign")) {
                        currencyAccount.setCurrencySign(currencyObject.getString("sign"));
                    }
                }
                // The per-account balance key is cashes, distinct from the member-level caches key
                // read above.
                if (accountObject.has("cashes") && !accountObject.isNull("cashes")) {
                    currencyAccount.setCashes(accountObject.getDouble("cashes"));
                }
                currencies.add(currencyAccount);
            }
            member.setCurrencyAccounts(currencies);
        }

        return member;
    }
}
