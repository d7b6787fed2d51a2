/*
 * Reads one page of account flow records: the page count goes onto the container itself and each
 * element of the flows array becomes an AccountBill with date, content, amount, type and url. The
 * container is returned even when both keys are missing.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.AccountBill;
import com.talsarix.meixin.agent.entity.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowListParser {
    
    public static Container<AccountBill> parseFlows(JSONObject o) throws JSONException {
        Container<AccountBill> bills = new Container<AccountBill>();
        if (o.has("page_count") && !o.isNull("page_count")) {
            // The total page count is stored on the container rather than on any item; without the
            // key it is not set here.
            bills.setTotalPage(o.getInt("page_count"));
        }
        if (o.has("flows") && !o.isNull("flows")) {
            JSONArray array = o.getJSONArray("flows");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    AccountBill bill = new AccountBill();
                    JSONObject o1 = array.getJSONObject(i);
                    if (o1.has("date") && !o1.isNull("date")) {
                        bill.setDate(o1.getString("date"));
                    }
                    if (o1.has("content") && !o1.isNull("content")) {
                        bill.setContent(o1.getString("content"));
                    }
                    if (o1.has("amount") && !o1.isNull("amount")) {
                        bill.setAmount(o1.getDouble("amount"));
                    }
                    if (o1.has("type") && !o1.isNull("type")) {
                        bill.setType(o1.getString("type"));
                    }
                    if (o1.has("url") && !o1.isNull("url")) {
                        bill.setUrl(o1.getString("url"));
                    }
                    // Every element is added, even one that has none of the five keys, giving an
                    // AccountBill with no fields set.
                    bills.add(bill);
                }
            }
        }
        return bills;
    }

}
