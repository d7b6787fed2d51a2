/*
 * Builds an Order from a funding response. The member's cash balance comes from the top level, the
 * id, number and amount from the nested order object, and the funded product is handed to
 * ProductParser.parseProduct.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFundingParser {
	public static Order parseMemberFunding(JSONObject jsonObject) throws JSONException{
		Order order=new Order();
		if(jsonObject.has("member_cashes")&&!jsonObject.isNull("member_cashes"))
			order.setMemberCashes(jsonObject.getDouble("member_cashes"));
		if(jsonObject.has("order")&&!jsonObject.isNull("order")){
			JSONObject orderObject=jsonObject.getJSONObject("order");
			if(orderObject.has("id")&&!orderObject.isNull("id"))
				order.setId(orderObject.getInt("id"));
			if(orderObject.has("num")&&!orderObject.isNull("num"))
				order.setNum(orderObject.getInt("num"));
			if(orderObject.has("amount")&&!orderObject.isNull("amount"))
				order.setAmount(orderObject.getDouble("amount"));
		}
		// The three sections are optional and independent, so a response carrying only funding
		// still returns an Order with the other fields at their defaults.
		if(jsonObject.has("funding")&&!jsonObject.isNull("funding"))
			order.setFunding(ProductParser.parseProduct(jsonObject.getJSONObject("funding")));
		return order;
	}
}
