/*
 * Converts one withdrawal record JSON object into a WithdrawRMB. The nested card is built by
 * delegating to BankCardParser.parseBankCard, and the amounts and status strings are copied
 * directly. Keys that are absent or JSON null are skipped. A wrongly typed value throws
 * JSONException out of the method.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.WithdrawRMB;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordParser {
	public static WithdrawRMB parseWithdrawRecord(JSONObject jsonObject) throws JSONException {
		WithdrawRMB withdrawRMB = new WithdrawRMB();
		if (jsonObject.has("id") && !jsonObject.isNull("id")) {
			withdrawRMB.setId(jsonObject.getInt("id"));
		}
		// The key read here is spelled bandcard. A card object present under it is fully parsed,
		// including its bank and area.
		if (jsonObject.has("bandcard") && !jsonObject.isNull("bandcard")) {
			withdrawRMB.setBandCard(BankCardParser.parseBankCard(jsonObject.getJSONObject("bandcard")));
		}
		// amount and fee use getDouble, so numeric strings are accepted and integers become
		// doubles, with 100 read as 100.0.
		if (jsonObject.has("amount") && !jsonObject.isNull("amount")) {
			withdrawRMB.setAmount(jsonObject.getDouble("amount"));
		}
		if (jsonObject.has("fee") && !jsonObject.isNull("fee")) {
			withdrawRMB.setFee(jsonObject.getDouble("fee"));
		}
		if (jsonObject.has("created_at") && !jsonObject.isNull("created_at")) {
			withdrawRMB.setCreatedAt(jsonObject.getString("created_at"));
		}
		// Unlike the USA withdrawal, there is no currency, abroadCard, availablecashes or notes
		// here. Only the shared confirm/apply strings and their _expect partners are copied.
		if (jsonObject.has("accountingConfirm") && !jsonObject.isNull("accountingConfirm")) {
			withdrawRMB.setAccountingConfirm(jsonObject.getString("accountingConfirm"));
		}
		if (jsonObject.has("accountingConfirm_expect") && !jsonObject.isNull("accountingConfirm_expect")) {
			withdrawRMB.setAccountingConfirmExpect(jsonObject.getString("accountingConfirm_expect"));
		}
		if (jsonObject.has("chinapayApply") && !jsonObject.isNull("chinapayApply")) {
			withdrawRMB.setChinapayApply(jsonObject.getString("chinapayApply"));
		}
		if (jsonObject.has("chinapayApply_expect") && !jsonObject.isNull("chinapayApply_expect")) {
			withdrawRMB.setChinapayApplyExpect(jsonObject.getString("chinapayApply_expect"));
		}
		if (jsonObject.has("chinapayConfirm") && !jsonObject.isNull("chinapayConfirm")) {
			withdrawRMB.setChinapayConfirm(jsonObject.getString("chinapayConfirm"));
		}
		if (jsonObject.has("chinapayConfirm_expect") && !jsonObject.isNull("chinapayConfirm_expect")) {
			withdrawRMB.setChinapayConfirmExpect(jsonObject.getString("chinapayConfirm_expect"));
		}
		return withdrawRMB;
	}
}
