/*
 * Parses one page of an e-book listing into a Container of Ebook entries: page_count sets the
 * total page number, and each element of the ebooks array becomes an Ebook with its legend, cover
 * and path copied when present.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Ebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookPageParser {

	public static Container<Ebook> parseEbookPage(JSONObject jsonObj) throws JSONException {

		Container<Ebook> ebookPage = new Container<Ebook>();

		if(jsonObj.has("page_count") && !jsonObj.isNull("page_count"))
		{
			ebookPage.setTotalPage(jsonObj.getInt("page_count"));

		}

		if(jsonObj.has("ebooks") && !jsonObj.isNull("ebooks"))
		{
			JSONArray array = jsonObj.getJSONArray("ebooks");
			if(array.length() > 0)
			{
				// Entries are added in array order; every element must itself be a JSON object,
				// otherwise getJSONObject throws JSONException and no page is returned at all.
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject pObj = array.getJSONObject(i);
					Ebook product = new Ebook();
					
					
									
					/** legend **/
					if(pObj.has("legend") && !pObj.isNull("legend"))
					{
						product.setLegend(pObj.getString("legend"));
					}
					
					/** cover **/
					if(pObj.has("cover") && !pObj.isNull("cover"))
					{
						product.setCover(pObj.getString("cover"));
					}
					
					/** path **/
					if(pObj.has("path") && !pObj.isNull("path"))
					{
						product.setPath(pObj.getString("path"));
					}

					ebookPage.add(product);
				}
			}
		}

		return ebookPage;
	}
}
