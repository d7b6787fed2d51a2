/*
 * Parses the bills array of a response into a Container of PropertyBills, one per month group,
 * each holding its month, total price and a nested list of bill items that BillDetailParser
 * converts one by one. The outer container is always returned, empty when nothing is present, so
 * callers never get null from this method.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Bill;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.PropertyBills;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListParser {
    
    public static Container<PropertyBills> parseBills(JSONObject dataJson) throws JSONException {
        Container<PropertyBills> allBills = new Container<PropertyBills>();
        if (dataJson.has("bills")) {
            JSONArray array = dataJson.getJSONArray("bills");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    PropertyBills bills = new PropertyBills();
                    JSONObject o = array.getJSONObject(i);
                    if (o.has("month") && !o.isNull("month")) { // 所属月份
                        bills.setMonth(o.getString("month"));
                    }
                    if (o.has("price") && !o.isNull("price")) {
                        bills.setPrice(o.getDouble("price"));
                    }
                    // A group whose bills key holds an array gets a container even if that array
                    // is empty; a group without the key gets no list at all.
                    if (o.has("bills") && !o.isNull("bills")) {
                        Container<Bill> billslist = new Container<Bill>();
                        JSONArray array1 = o.getJSONArray("bills");
                        if (array1.length() > 0) {
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject o1 = array1.getJSONObject(j);
                                Bill bill = BillDetailParser.parseBillDetail(o1);
                                billslist.add(bill);
                            }
                        }
                        bills.setBills(billslist);
                    }
                    // Every array element adds one group, so the container order follows the array
                    // order.
                    allBills.add(bills);
                }
            }
        }
        return allBills;
    }

}
