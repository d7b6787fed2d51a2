/*
 * Turns the invests array into a Container by passing each element to InvestParser.parseInvest,
 * and returns null when the key is absent or JSON null, while an empty array gives an empty
 * container.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Invest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestListParser {
    
    public static Container<Invest> parseInvests(JSONObject data2Json) throws JSONException {
        if (data2Json.has("invests") && !data2Json.isNull("invests")) {
            JSONArray invests = data2Json.getJSONArray("invests");
            Container<Invest> infos = new Container<Invest>();
            for (int i = 0; i<invests.length(); i++) {
                infos.add(InvestParser.parseInvest(invests.getJSONObject(i)));
            }
            return infos;
        }
        return null;
    }
}
