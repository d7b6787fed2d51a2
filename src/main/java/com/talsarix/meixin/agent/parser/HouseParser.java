/*
 * Turns a listing response into one PropertyDetail by copying each present, non-null field into
 * the entity through its setter. It reads three sections independently: a nested property object,
 * a trade object of purchase costs and a rental object of income figures. A key that is missing or
 * JSON null leaves that entity field at its default. A present value that cannot be converted
 * makes the org.json getter throw JSONException, which escapes to the caller.
 */
package com.talsarix.meixin.agent.parser;

import java.util.ArrayList;

import com.talsarix.meixin.agent.entity.PropertyDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseParser {
	public static PropertyDetail parseHouse(JSONObject jsonObject) throws JSONException{
		PropertyDetail house=new PropertyDetail();
		// Coordinates and pics sit at the top level of the response, not inside property, but they
		// are read only inside this block, so a response without property yields no latitude,
		// longitude or photographs.
		if(jsonObject.has("property")&&!jsonObject.isNull("property")){
			JSONObject property=jsonObject.getJSONObject("property");
			if(property.has("id")&&!property.isNull("id"))
				house.setId(property.getInt("id"));
			if(property.has("name")&&!property.isNull("name"))
				house.setName(property.getString("name"));
			if(property.has("address")&&!property.isNull("address"))
				house.setAddress(property.getString("address"));
			if(property.has("image")&&!property.isNull("image"))
				house.setImage(property.getString("image"));
			if(property.has("description")&&!property.isNull("description"))
				house.setDescription(property.getString("description"));
			if(property.has("type")&&!property.isNull("type"))
				house.setType(property.getString("type"));
			// Beds and baths are read as doubles, so a fractional count such as 2.5 is kept as
			// given.
			if(property.has("beds")&&!property.isNull("beds"))
				house.setBed(property.getDouble("beds"));
			if(property.has("baths")&&!property.isNull("baths"))
				house.setBath(property.getDouble("baths"));
			if(property.has("parking")&&!property.isNull("parking"))
				house.setParking(property.getInt("parking"));
			if(property.has("floorage")&&!property.isNull("floorage"))
				house.setFloorage(property.getInt("floorage"));
			if(property.has("acreage")&&!property.isNull("acreage"))
				house.setAcreage(property.getDouble("acreage"));
			if(jsonObject.has("lat")&&!jsonObject.isNull("lat"))
				house.setLatitude(jsonObject.getDouble("lat"));
			if(jsonObject.has("lng")&&!jsonObject.isNull("lng"))
				house.setLongitude(jsonObject.getDouble("lng"));
			if(jsonObject.has("pics")&&!jsonObject.isNull("pics")){
				JSONArray array=jsonObject.getJSONArray("pics");
				ArrayList<String> pictures=new ArrayList<String>();
				// An empty pics array sets nothing and leaves photographs at the entity default;
				// pics of two file names give a single group holding both names in array order.
				if(array.length()>0){
					for(int i=0;i<array.length();i++){
						pictures.add(array.getString(i));
					}
					// The detail screen counts and shows photographs as groups; all pics form one group.
					ArrayList<ArrayList<String>> groups=new ArrayList<ArrayList<String>>();
					groups.add(pictures);
					house.setPhotographs(groups);
				}
			}
		}
		if(jsonObject.has("trade")&&!jsonObject.isNull("trade")){
			JSONObject trade=jsonObject.getJSONObject("trade");
			if(trade.has("house_price")&&!trade.isNull("house_price"))
				house.setHousePrice(trade.getDouble("house_price"));
			if(trade.has("down_payment")&&!trade.isNull("down_payment"))
				house.setDownPayment(trade.getDouble("down_payment"));
			if(trade.has("balance")&&!trade.isNull("balance"))
				house.setBalance(trade.getDouble("balance"));
			if(trade.has("renovation_price")&&!trade.isNull("renovation_price"))
				house.setRenovationPrice(trade.getDouble("renovation_price"));
			// The trade and rental sections both use the key other_price but feed separate
			// setters, so neither value overwrites the other.
			if(trade.has("other_price")&&!trade.isNull("other_price"))
				house.setTradeOtherPrice(trade.getDouble("other_price"));
		}
		if(jsonObject.has("rental")&&!jsonObject.isNull("rental")){
			JSONObject rental=jsonObject.getJSONObject("rental");
			if(rental.has("month_earnings")&&!rental.isNull("month_earnings"))
				house.setMonthEarnings(rental.getDouble("month_earnings"));
			if(rental.has("other_price")&&!rental.isNull("other_price"))
				house.setRentalOtherPrice(rental.getDouble("other_price"));
		}
		return house;
	}
}
