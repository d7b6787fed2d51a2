/*
 * Fills a Recharge from the nested recharge and payment objects plus a top-level chinapay_tn
 * string; each block and each key inside it is optional and is skipped when absent or null.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Recharge;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeParser {

	public static Recharge parse(JSONObject jObject) throws JSONException {
		Recharge recharge = new Recharge();
		if(jObject.has("recharge") && !jObject.isNull("recharge")){
			JSONObject temp = jObject.getJSONObject("recharge");
			if(temp.has("id") && !temp.isNull("id"))
				recharge.setRechargeId(temp.getInt("id"));
			// Both nested objects carry an amount key: the recharge one goes to rechargeAmount and
			// the payment one to paymentAmount, both read as doubles.
			if(temp.has("amount") && !temp.isNull("amount"))
				recharge.setRechargeAmount(temp.getDouble("amount"));
		}
		if(jObject.has("payment") && !jObject.isNull("payment")){
			JSONObject temp = jObject.getJSONObject("payment");
			if(temp.has("tracking_no") && !temp.isNull("tracking_no"))
				recharge.setPaymentTrackingNo(temp.getString("tracking_no"));
			if(temp.has("amount") && !temp.isNull("amount"))
				recharge.setPaymentAmount(temp.getDouble("amount"));
		}
		if(jObject.has("chinapay_tn") && !jObject.isNull("chinapay_tn"))
			recharge.setChinapayTn(jObject.getString("chinapay_tn"));
		return recharge;
	}
}
