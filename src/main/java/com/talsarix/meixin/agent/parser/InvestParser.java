/*
 * Maps one investment JSON object onto an Invest: the id, timestamps kept as strings and amounts
 * as doubles are copied when present, the nested funding object goes through ProductParser, and
 * the state object is flattened into a state id and a state name.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Invest;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestParser {
    
    public static Invest parseInvest(JSONObject o) throws JSONException {
        Invest invest = new Invest();
        if (o.has("id") && !o.isNull("id")) {
            invest.setId(o.getInt("id"));
        }
        if (o.has("funding") && !o.isNull("funding")) {
            invest.setFunding(ProductParser.parseProduct(o.getJSONObject("funding")));
        }
        if (o.has("created_at") && !o.isNull("created_at")) {
            invest.setCreatedAt(o.getString("created_at"));
        }
        if (o.has("pay_at") && !o.isNull("pay_at")) {
            invest.setPayAt(o.getString("pay_at"));
        }
        if (o.has("ended_at") && !o.isNull("ended_at")) {
            invest.setEndedAt(o.getString("ended_at"));
        }
        if (o.has("due_at") && !o.isNull("due_at")) {
            invest.setDueAt(o.getString("due_at"));
        }
        if (o.has("ransomed_at") && !o.isNull("ransomed_at")) {
            invest.setRansomedAt(o.getString("ransomed_at"));
        }
        if (o.has("yesterday_income") && !o.isNull("yesterday_income")) {
            invest.setYesterdayIncome(o.getDouble("yesterday_income"));
        }
        if (o.has("total_income") && !o.isNull("total_income")) {
            invest.setTotalIncome(o.getDouble("total_income"));
        }
        if (o.has("invest_amount") && !o.isNull("invest_amount")) {
            invest.setInvestAmount(o.getDouble("invest_amount"));
        }
        if (o.has("state") && !o.isNull("state")) {
            JSONObject stateJO = o.getJSONObject("state");
            // Unlike every other key in this method, id and name inside state are read without a
            // presence check, so a state object lacking either makes getInt or getString throw
            // JSONException and the whole invest fails to parse.
            invest.setStateId(stateJO.getInt("id"));
            invest.setStateName(stateJO.getString("name"));
        }
        
        return invest;
    }

}
