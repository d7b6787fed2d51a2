/*
 * Reads the properties array of a JSON response into an Earnings object. Each array element
 * becomes a Property whose id, name, address, image, description, prices, expense and earning
 * figures are copied when present, with a nested currency object turned into its own Currency. The
 * Properties are collected in array order into a Container that is then stored on the Earnings as
 * its property list.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.Earnings;
import com.talsarix.meixin.agent.entity.Property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyListParser {

	public static Earnings parsePropertyList(JSONObject jsonObj) throws JSONException {

		Earnings earnings = new Earnings();


		if(jsonObj.has("properties") && !jsonObj.isNull("properties"))
		{
			JSONArray array = jsonObj.getJSONArray("properties");

			// An empty properties array, like a missing or null one, leaves the property list
			// unset on the returned Earnings instead of storing an empty Container.
			if(array.length() > 0)
			{
				Container<Property> properties = new Container<Property>();

				for(int i = 0; i < array.length(); i++)
				{
					JSONObject pObj = array.getJSONObject(i);
					Property product = new Property();

					/** 地产id **/
					if(pObj.has("id") && !pObj.isNull("id"))
					{
						product.setId(pObj.getInt("id"));
					}

					if(pObj.has("currency") && !pObj.isNull("currency"))
					{
						// A Currency is created and attached whenever the currency key holds an
						// object, even if none of its id, name, code, rate or sign keys are
						// present.
						JSONObject cur = pObj.getJSONObject("currency");
						Currency c = new Currency();
						if(cur.has("id") && !cur.isNull("id"))
						{
							c.setId(cur.getInt("id"));
						}

						/** 名称 **/
						if(cur.has("name") && !cur.isNull("name"))
						{
							c.setName(cur.getString("name"));
						}

						/** code **/
						if(cur.has("code") && !cur.isNull("code"))
						{
							c.setCode(cur.getString("code"));
						}

						/** rate **/
						if(cur.has("rate") && !cur.isNull("rate"))
						{
							// rate, like the price and earning amounts further on, is read with
							// getDouble, so integer JSON values are accepted and widened to
							// double.
							c.setRate(cur.getDouble("rate"));
						}

						/** sign **/
						if(cur.has("sign") && !cur.isNull("sign"))
						{
							c.setSign(cur.getString("sign"));
						}

						product.setCurrency(c);
					}

					/** name **/
					if(pObj.has("name") && !pObj.isNull("name"))
					{
						product.setName(pObj.getString("name"));
					}

					/** address **/
					if(pObj.has("address") && !pObj.isNull("address"))
					{
						product.setAddress(pObj.getString("address"));
					}

					/** image **/
					if(pObj.has("image") && !pObj.isNull("image"))
					{
						product.setImage(pObj.getString("image"));
					}

					/** 描述 **/
					if(pObj.has("description") && !pObj.isNull("description"))
					{
						product.setDescription(pObj.getString("description"));
					}

					/** price **/
					if(pObj.has("price") && !pObj.isNull("price"))
					{
						product.setPrice(pObj.getDouble("price"));
					}

					/** month_rent **/
					if(pObj.has("month_rent") && !pObj.isNull("month_rent"))
					{
						product.setMonthRent(pObj.getDouble("month_rent"));
					}

					/** expense **/
					if(pObj.has("expense") && !pObj.isNull("expense"))
					{
						product.setExpense(pObj.getDouble("expense"));
					}

			


					/** earning **/
					if(pObj.has("earning") && !pObj.isNull("earning"))
					{
						product.setEarning(pObj.getDouble("earning"));
					}
					
					/** earnings **/
					if(pObj.has("earnings") && !pObj.isNull("earnings"))
					{
						product.setEarnings(pObj.getDouble("earnings"));
					}
					
					/** earnings **/
					if(pObj.has("earnings") && !pObj.isNull("earnings"))
					{
						product.setEarnings(pObj.getDouble("earnings"));
					}



					/** rental_earnings **/
					if(pObj.has("rental_earnings") && !pObj.isNull("rental_earnings"))
					{
						product.setRentalEarnings(pObj.getDouble("rental_earnings"));
					}


					/** trade_earnings **/
					if(pObj.has("trade_earnings") && !pObj.isNull("trade_earnings"))
					{
						product.setTradeEarnings(pObj.getDouble("trade_earnings"));
					}
					
					if(pObj.has("avg_price") && !pObj.isNull("avg_price"))
					{
						product.setAvgPrice(pObj.getDouble("avg_price"));
					}

					if(pObj.has("is_selled") && !pObj.isNull("is_selled"))
					{
						// is_selled is copied as a plain int, with getInt throwing JSONException
						// if the value is not numeric.
						product.setIsSelled(pObj.getInt("is_selled"));
					}


					// A JSONException raised for any single element propagates out of the method,
					// so no partially filled Earnings is returned.
					properties.add(product);
				}
				
				earnings.setMyProperties(properties);
			}
		}

		return earnings;
	}
}
