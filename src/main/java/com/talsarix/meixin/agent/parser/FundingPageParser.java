/*
 * Parses a page of fundings into a Container, taking the total page count from page_count and
 * handing each element of the fundings array to ProductParser.parseProduct.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Funding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundingPageParser {
	
	public static Container<Funding> parseFundingPage(JSONObject jsonObj) throws JSONException {
		
		Container<Funding> fundingPage = new Container<Funding>();

		if(jsonObj.has("page_count") && !jsonObj.isNull("page_count"))
		{
			fundingPage.setTotalPage(jsonObj.getInt("page_count"));
			
		}
		
		if(jsonObj.has("fundings") && !jsonObj.isNull("fundings"))
		{
			JSONArray array = jsonObj.getJSONArray("fundings");
			// Array order is kept; a non-object element or a JSONException inside parseProduct
			// aborts the whole page.
			for(int i = 0; i < array.length(); i++) {
				JSONObject productObj = array.getJSONObject(i);
				fundingPage.add(ProductParser.parseProduct(productObj));
			}
		}
		
		return fundingPage;
	}
}
