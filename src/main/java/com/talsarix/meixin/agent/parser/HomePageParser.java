/*
 * Assembles a Home from the home-page payload, where each key from module1 to module6 feeds one
 * part: banners via BannerParser, products via ProductParser, module3 items via
 * CrowdfundingDetailParser, a single module4 object via ProductDetailParser, and two post lists
 * via PostParser. Each module is optional and independent, and an absent or null key leaves that
 * part of Home unset. No exception is caught, so one malformed element in any module fails the
 * whole page.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.BannerModule;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.ContentModule;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Home;
import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.entity.FundingModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageParser {
	public static Home parseHomePage(JSONObject data) throws JSONException {
		Home home = new Home();
		
		// Every list module sets its container even when the array is empty, so a null part means
		// the key was missing or null, not empty.
		if (data.has("module1") && !data.isNull("module1")) {
			JSONArray module1JSONArray = data.getJSONArray("module1");
			Container<BannerModule> module1 = new Container<BannerModule>();
			for (int i = 0; i < module1JSONArray.length(); i++) {
				JSONObject banner = module1JSONArray.getJSONObject(i);
				BannerModule b = BannerParser.parseBanner(banner);
				module1.add(b);
			}
			home.setModule1s(module1);
		}
		if (data.has("module2") && !data.isNull("module2")) {
			JSONArray module2JSONArray = data.getJSONArray("module2");
			Container<Funding> module2 = new Container<Funding>();
			for (int i = 0; i < module2JSONArray.length(); i++) {
				JSONObject p = module2JSONArray.getJSONObject(i);
				
				Funding f = ProductParser.parseProduct(p);
				module2.add(f);
			}
			home.setFundings(module2);
		}
		if (data.has("module3") && !data.isNull("module3")) {
			JSONArray module3JSONArray = data.getJSONArray("module3");
			Container<FundingModule> module3 = new Container<FundingModule>();
			for (int i = 0; i < module3JSONArray.length(); i++) {
				JSONObject crowdfundingDetailJSONObject = module3JSONArray.getJSONObject(i);
				
				FundingModule c = CrowdfundingDetailParser.parseCrowdfundingDetail(crowdfundingDetailJSONObject);
				module3.add(c);
			}
			home.setModule3s(module3);
		}
		// module4 is a single object, not an array; a payload sending an array here makes
		// getJSONObject throw.
		if (data.has("module4") && !data.isNull("module4")) {
			JSONObject productDetailJSONObject = data.getJSONObject("module4");
			
			ContentModule productDetail = ProductDetailParser.parseProductDetail(productDetailJSONObject);
			
			home.setModule4(productDetail);
		}
		if (data.has("module5") && !data.isNull("module5")) {
			JSONArray module5JSONArray = data.getJSONArray("module5");
			Container<Post> module5 = new Container<Post>();
			for (int i = 0; i < module5JSONArray.length(); i++) {
				JSONObject module = module5JSONArray.getJSONObject(i);
				Post p = PostParser.parsePost(module);
				module5.add(p);
			}
			home.setPosts(module5);
		}
		// module6 uses the same PostParser as module5 but lands in setModule6s, keeping the two
		// post lists separate.
		if (data.has("module6") && !data.isNull("module6")) {
			JSONArray module6JSONArray = data.getJSONArray("module6");
			Container<Post> module6 = new Container<Post>();
			for (int i = 0; i < module6JSONArray.length(); i++) {
				JSONObject module = module6JSONArray.getJSONObject(i);
				Post p = PostParser.parsePost(module);
				module6.add(p);
			}
			home.setModule6s(module6);
		}
		
		
		return home;
	}
}
