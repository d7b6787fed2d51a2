/*
 * Converts a project JSON object into a Project in a single pass, copying each top-level key only
 * when it is present and non-null and leaving the rest at the entity's defaults. The nested price,
 * buy_mode and brokerage objects are flattened into project fields or a Brokerage. Arrays of
 * objects become typed lists of Area, HouseSeller, ProjectPs and Dwellingkinds, and arrays of
 * strings become ArrayLists. Entries in the area, agents and price ps arrays are read with
 * unchecked getters, so one malformed entry aborts the whole parse with JSONException.
 */
package com.talsarix.meixin.agent.parser;

import java.util.ArrayList;

import com.talsarix.meixin.agent.entity.Area;
import com.talsarix.meixin.agent.entity.Brokerage;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Dwellingkinds;
import com.talsarix.meixin.agent.entity.HouseSeller;
import com.talsarix.meixin.agent.entity.Project;
import com.talsarix.meixin.agent.entity.ProjectPs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectParser {

	public static Project parse(JSONObject jObject) throws JSONException {
		Project project = new Project();
		if(jObject.has("id") && !jObject.isNull("id"))
			project.setId(jObject.getInt("id"));
		if(jObject.has("name") && !jObject.isNull("name"))
			project.setName(jObject.getString("name"));
		// poster and image both feed setPoster; image is applied second, so when both keys exist
		// the image value is kept.
		if(jObject.has("poster") && !jObject.isNull("poster"))
			project.setPoster(jObject.getString("poster"));
		if(jObject.has("image") && !jObject.isNull("image"))
			project.setPoster(jObject.getString("image"));
		if(jObject.has("area") && !jObject.isNull("area")){
			 JSONArray jsonArray = jObject.getJSONArray("area");
			 // An empty area array leaves areas unset instead of storing an empty list, and the
			 // same holds for agents, ps, badgrounds, dwellingkinds, kinds, buildingKinds and
			 // features.
			 if(jsonArray.length()>0){
				 Container<Area> areas = new Container<Area>();
				 for (int index = 0; index < jsonArray.length(); index++) {
					 JSONObject temp = jsonArray.getJSONObject(index);
					 Area item = new Area();
					 // Every area entry needs id and name; a missing or null one throws
					 // JSONException and no project is returned.
					 item.setId(temp.getInt("id"));
					 item.setName(temp.getString("name"));
				     areas.add(item);
				 }
				 project.setAreas(areas);
			 }
		}
		if(jObject.has("agents") && !jObject.isNull("agents")){
			 JSONArray jsonArray = jObject.getJSONArray("agents");
			 if(jsonArray.length()>0){
				 Container<HouseSeller> agents = new Container<HouseSeller>();
				 for (int index = 0; index < jsonArray.length(); index++) {
					 JSONObject temp = jsonArray.getJSONObject(index);
					 HouseSeller item = new HouseSeller();
					 item.setId(temp.getInt("id"));
					 item.setName(temp.getString("name"));
					 // The agent avatar comes from the portrait key, and id, name and portrait are
					 // all required on each agent entry.
					 item.setAvatar(temp.getString("portrait"));
				     agents.add(item);
				 }
				 project.setAgents(agents);
			 }
		}
		if(jObject.has("extNumber") && !jObject.isNull("extNumber"))
			project.setExtNumber(jObject.getString("extNumber"));
		if(jObject.has("street") && !jObject.isNull("street"))
			project.setStreet(jObject.getString("street"));
		if(jObject.has("comment_count") && !jObject.isNull("comment_count"))
			project.setCommentCount(jObject.getInt("comment_count"));
		if(jObject.has("like_count") && !jObject.isNull("like_count"))
			project.setLikeCount(jObject.getInt("like_count"));
		// Only unitprice, unit and ps are read from the price object, and each of them is
		// optional.
		if(jObject.has("price") && !jObject.isNull("price")){
			JSONObject price = jObject.getJSONObject("price");
			if(price.has("unitprice") && !price.isNull("unitprice"))
				project.setUnitPrice(price.getInt("unitprice"));
			if(price.has("unit") && !price.isNull("unit"))
				project.setUnit(price.getString("unit"));
			if(price.has("ps") && !price.isNull("ps")){
				 JSONArray jsonArray = price.getJSONArray("ps");
				 if(jsonArray.length()>0){
					 Container<ProjectPs> ps = new Container<ProjectPs>();
					 for (int index = 0; index < jsonArray.length(); index++) {
						 JSONObject temp = jsonArray.getJSONObject(index);
						 ProjectPs projectPs = new ProjectPs();
						 // Each ps entry must hold up as an integer and k and u as strings, or the
						 // parse fails.
						 projectPs.setPsUp(temp.getInt("up"));
						 projectPs.setPsK(temp.getString("k"));
						 projectPs.setPsU(temp.getString("u"));
					     ps.add(projectPs);
					 }
					 project.setPs(ps);
				 }
			}
		}
		if(jObject.has("bids") && !jObject.isNull("bids"))
			project.setBids(jObject.getInt("bids"));
		if(jObject.has("enddate") && !jObject.isNull("enddate"))
			project.setEndDate(jObject.getString("enddate"));
		if(jObject.has("description") && !jObject.isNull("description"))
			project.setDescription(jObject.getString("description"));
		if(jObject.has("opendate") && !jObject.isNull("opendate"))
			project.setOpendate(jObject.getString("opendate"));
		if(jObject.has("deliverydate") && !jObject.isNull("deliverydate"))
			project.setDeliverydate(jObject.getString("deliverydate"));
		if(jObject.has("salesaddress") && !jObject.isNull("salesaddress"))
			project.setSalesaddress(jObject.getString("salesaddress"));
		if(jObject.has("ageOfRights") && !jObject.isNull("ageOfRights"))
			project.setAgeOfRights(jObject.getInt("ageOfRights"));
		if(jObject.has("dwellings") && !jObject.isNull("dwellings"))
			project.setDwellings(jObject.getInt("dwellings"));
		if(jObject.has("floorratio") && !jObject.isNull("floorratio"))
			project.setFloorratio(jObject.getString("floorratio"));
		if(jObject.has("greenratio") && !jObject.isNull("greenratio"))
			project.setGreenratio(jObject.getString("greenratio"));
		if(jObject.has("coveredarea") && !jObject.isNull("coveredarea"))
			project.setCoveredarea(jObject.getString("coveredarea"));
		if(jObject.has("buildingarea") && !jObject.isNull("buildingarea"))
			project.setBuildingarea(jObject.getString("buildingarea"));
		if(jObject.has("developer") && !jObject.isNull("developer"))
			project.setDeveloper(jObject.getString("developer"));
		if(jObject.has("preSalePermit") && !jObject.isNull("preSalePermit"))
			project.setPreSalePermit(jObject.getString("preSalePermit"));
		if(jObject.has("manager") && !jObject.isNull("manager"))
			project.setManager(jObject.getString("manager"));
		if(jObject.has("fee") && !jObject.isNull("fee"))
			project.setFee(jObject.getString("fee"));
		if(jObject.has("facilities") && !jObject.isNull("facilities"))
			project.setFacilities(jObject.getString("facilities"));
		if(jObject.has("equipments") && !jObject.isNull("equipments"))
			project.setEquipments(jObject.getString("equipments"));
		// Coordinates are read as doubles, and a value that cannot be read as a number throws
		// JSONException.
		if(jObject.has("latitude") && !jObject.isNull("latitude"))
			project.setLatitude(jObject.getDouble("latitude"));
		if(jObject.has("longitude") && !jObject.isNull("longitude"))
			project.setLongitude(jObject.getDouble("longitude"));
		if(jObject.has("traffic") && !jObject.isNull("traffic"))
			project.setTraffic(jObject.getString("traffic"));
		if(jObject.has("expire") && !jObject.isNull("expire"))
			project.setExpire(jObject.getBoolean("expire"));
		if(jObject.has("like") && !jObject.isNull("like"))
			project.setLike(jObject.getBoolean("like"));
		if(jObject.has("badgrounds") && !jObject.isNull("badgrounds")){
			 JSONArray array = jObject.getJSONArray("badgrounds");
			 // The badgrounds list is built before the emptiness check, but it only reaches the
			 // project when at least one string was added.
			 ArrayList<String> badgrounds = new ArrayList<String>();
			 if(array.length()>0){
				 for(int i=0;i<array.length();i++){
					  badgrounds.add(array.getString(i));
				 }
				 project.setBadgrounds(badgrounds);
			 }
		}
		if(jObject.has("buy_mode") && !jObject.isNull("buy_mode")){
			JSONObject buyMode = jObject.getJSONObject("buy_mode");
			if(buyMode.has("id") && !buyMode.isNull("id"))
				project.setBuyModeId(buyMode.getInt("id"));
			if(buyMode.has("name") && !buyMode.isNull("name"))
				project.setBuyModeName(buyMode.getString("name"));
		}
		// photographs collects up to five entries in a fixed order: sketches, landscapes,
		// airscapes and samples as string lists, then dwellingkinds as a Container. Absent or
		// empty groups are skipped without a placeholder, so positions shift; for example, with
		// empty sketches and a non-empty landscapes array, the landscapes list sits at index 0.
		if(jObject.has("photographs") && !jObject.isNull("photographs")){
			ArrayList<Object> photographs = new ArrayList<Object>();
			JSONObject feature = jObject.getJSONObject("photographs");
			if(feature.has("sketches") && !feature.isNull("sketches")){
				JSONArray array = feature.getJSONArray("sketches");
				ArrayList<String> featureList = new ArrayList<String>();
				if(array.length()>0){
					 for(int i=0;i<array.length();i++){
						  featureList.add(array.getString(i));
					 }
					 photographs.add(featureList);
				}
					
			 }
			if(feature.has("landscapes") && !feature.isNull("landscapes")){
				 JSONArray array = feature.getJSONArray("landscapes");
				 ArrayList<String> featureList = new ArrayList<String>();
				 if(array.length()>0){
					 for(int i=0;i<array.length();i++){
						  featureList.add(array.getString(i));
					 }
					 photographs.add(featureList);
				 }
					
			}
			if(feature.has("airscapes") && !feature.isNull("airscapes")){
				 JSONArray array = feature.getJSONArray("airscapes");
				 ArrayList<String> featureList = new ArrayList<String>();
				 if(array.length()>0){
					 for(int i=0;i<array.length();i++){
						  featureList.add(array.getString(i));
					 }
					 photographs.add(featureList);
				 }
					
			}
			if(feature.has("samples") && !feature.isNull("samples")){
				 JSONArray array = feature.getJSONArray("samples");
				 ArrayList<String> featureList = new ArrayList<String>();
				 if(array.length()>0){
					 for(int i=0;i<array.length();i++){
						  featureList.add(array.getString(i));
					 }
					 photographs.add(featureList);
				 }
					
			}
			if(feature.has("dwellingkinds") && !feature.isNull("dwellingkinds")){
				JSONArray jsonArray = feature.getJSONArray("dwellingkinds");
				if(jsonArray.length()>0){
					Container<Dwellingkinds> dwellingkinds = new Container<Dwellingkinds>();
					for(int i=0;i<jsonArray.length();i++){
						Dwellingkinds d = new Dwellingkinds();
						JSONObject temp = jsonArray.getJSONObject(i);
						// Unlike the area and agent entries, every dwellingkinds field is
						// optional, so a sparse entry still yields a Dwellingkinds object.
						if(temp.has("plan") && !temp.isNull("plan"))
							d.setPlan(temp.getString("plan"));
						if(temp.has("name") && !temp.isNull("name"))
							d.setName(temp.getString("name"));
						if(temp.has("beds") && !temp.isNull("beds"))
							d.setBeds(temp.getInt("beds"));
						// The livings key is stored through setLiving.
						if(temp.has("livings") && !temp.isNull("livings"))
							d.setLiving(temp.getInt("livings"));
						if(temp.has("baths") && !temp.isNull("baths"))
							d.setBaths(temp.getInt("baths"));
						if(temp.has("size") && !temp.isNull("size"))
							d.setSize(temp.getString("size"));
						dwellingkinds.add(d);
					}
					photographs.add(dwellingkinds);
				}
			}
			// The list is set even when every group was absent or empty, so a present photographs
			// object always leads to a non-null, possibly empty, list being passed in.
			project.setPhotographs(photographs);
		}
		if(jObject.has("kinds") && !jObject.isNull("kinds")){
			 JSONArray array = jObject.getJSONArray("kinds");
			 ArrayList<String> kinds = new ArrayList<String>();
			 if(array.length()>0){
				 for(int i=0;i<array.length();i++){
					 kinds.add(array.getString(i));
				 }
				 project.setKinds(kinds);
			 }
		}
		if(jObject.has("buildingKinds") && !jObject.isNull("buildingKinds")){
			 JSONArray array = jObject.getJSONArray("buildingKinds");
			 ArrayList<String> buildingKinds = new ArrayList<String>();
			 if(array.length()>0){
				 for(int i=0;i<array.length();i++){
					 buildingKinds.add(array.getString(i));
				 }
				 project.setBuildingKinds(buildingKinds);
			 }
		}
		if(jObject.has("decoration") && !jObject.isNull("decoration"))
			project.setDecoration(jObject.getString("decoration"));
		if(jObject.has("features") && !jObject.isNull("features")){
			 JSONArray array = jObject.getJSONArray("features");
			 ArrayList<String> features = new ArrayList<String>();
			 if(array.length()>0){
				 for(int i=0;i<array.length();i++){
					 features.add(array.getString(i));
				 }
				 project.setFeatures(features);
			 }
		}
		if(jObject.has("url") && !jObject.isNull("url"))
			project.setUrl(jObject.getString("url"));
		// A Brokerage is attached whenever the brokerage object is present, even if none of start,
		// due or clause is set on it.
		if(jObject.has("brokerage") && !jObject.isNull("brokerage")){
			Brokerage brokerage = new Brokerage();
			JSONObject temp = jObject.getJSONObject("brokerage");
			if(temp.has("start") && !temp.isNull("start"))
				brokerage.setStart(temp.getString("start"));
			if(temp.has("due") && !temp.isNull("due"))
				brokerage.setDue(temp.getString("due"));
			if(temp.has("clause") && !temp.isNull("clause"))
				brokerage.setClause(temp.getString("clause"));
			project.setBrokerage(brokerage);
		}
		return project;
	}
}
