/*
 * Builds an AbroadCard from a JSON object describing a bank account, copying each scalar key only
 * when it is present and not JSON null, so absent keys leave the card's defaults untouched. The
 * nested bankname object is flattened into an id and a name, and the bankarea and holderarea
 * arrays become Area lists.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Area;
import com.talsarix.meixin.agent.entity.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankAccountParser {

	/**
	 * A value of the wrong type, such as a non-numeric id, makes its getter throw JSONException,
	 * which propagates to the caller.
	 */
	public static AbroadCard parse(JSONObject jObject) throws JSONException {
		AbroadCard bankAccount = new AbroadCard();
		if(jObject.has("id") && !jObject.isNull("id"))
			bankAccount.setId(jObject.getInt("id"));
		if(jObject.has("swift") && !jObject.isNull("swift"))
			bankAccount.setSwift(jObject.getString("swift"));
		if(jObject.has("username") && !jObject.isNull("username"))
			bankAccount.setUsername(jObject.getString("username"));
		if(jObject.has("usernumber") && !jObject.isNull("usernumber"))
			bankAccount.setUsernumber(jObject.getString("usernumber"));
		// Only id and name are read from the bankname object, and each is optional on its own.
		if(jObject.has("bankname") && !jObject.isNull("bankname")){
			JSONObject temp = jObject.getJSONObject("bankname");
			if(temp.has("id") && !temp.isNull("id"))
				bankAccount.setBankNameId(temp.getInt("id"));
			if(temp.has("name") && !temp.isNull("name"))
				bankAccount.setBankName(temp.getString("name"));
		}
		if(jObject.has("bankarea") && !jObject.isNull("bankarea")){
			JSONArray jsonArray = jObject.getJSONArray("bankarea");
			// An empty array leaves bank areas unset instead of storing an empty list.
			if(jsonArray.length()>0){
				Container<Area> bankAreas = new Container<Area>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					Area area = new Area();
					// Unlike the top-level keys, each area entry must carry both id and name; a
					// missing or null one throws JSONException and aborts the whole parse.
					area.setId(temp.getInt("id"));
					area.setName(temp.getString("name"));
					bankAreas.add(area);
				}
				bankAccount.setBankAreas(bankAreas);
			}
		}
		if(jObject.has("bankcity") && !jObject.isNull("bankcity"))
			bankAccount.setBankCity(jObject.getString("bankcity"));
		if(jObject.has("bankaddress") && !jObject.isNull("bankaddress"))
			bankAccount.setBankAddress(jObject.getString("bankaddress"));
		if(jObject.has("holderarea") && !jObject.isNull("holderarea")){
			JSONArray jsonArray = jObject.getJSONArray("holderarea");
			// Holder areas follow the same rules: an empty array means unset, and every entry
			// needs id and name.
			if(jsonArray.length()>0){
				Container<Area> holderAreas = new Container<Area>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					Area area = new Area();
					area.setId(temp.getInt("id"));
					area.setName(temp.getString("name"));
					holderAreas.add(area);
				}
				bankAccount.setHolderAreas(holderAreas);
			}
		}
		if(jObject.has("holdercity") && !jObject.isNull("holdercity"))
			bankAccount.setHolderCity(jObject.getString("holdercity"));
		if(jObject.has("holderaddress") && !jObject.isNull("holderaddress"))
			bankAccount.setHolderAddress(jObject.getString("holderaddress"));
		if(jObject.has("holderzipcode") && !jObject.isNull("holderzipcode"))
			bankAccount.setHolderZipcode(jObject.getString("holderzipcode"));
		// The url key is stored through setBankBranch.
		if(jObject.has("url") && !jObject.isNull("url"))
			bankAccount.setBankBranch(jObject.getString("url"));
		return bankAccount;
	}	
}
