/*
 * Maps one bill JSON object onto a Bill, renaming date to time, des to content and price to
 * expense; an absent or JSON null key leaves the matching setter uncalled.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Bill;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailParser {
    
    public static Bill parseBillDetail(JSONObject billJson) throws JSONException {
        Bill bill = new Bill();
        if (billJson.has("date")&&!billJson.isNull("date")) {
            bill.setTime(billJson.getString("date"));
        }
        if (billJson.has("des")&&!billJson.isNull("des")) {
            bill.setContent(billJson.getString("des"));
        }
        if (billJson.has("price")&&!billJson.isNull("price")) {
            bill.setExpense(billJson.getDouble("price"));
        }
        return bill;
    }

}
