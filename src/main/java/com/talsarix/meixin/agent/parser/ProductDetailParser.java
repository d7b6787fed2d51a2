/*
 * Builds a ContentModule from up to three optional sections of a product detail response: an ebook
 * array becomes a Container of Ebook with path, legend and cover, and the qa and info objects each
 * become a card with title, subtitle, photograph and url, stored as a QaItem and a PhotoCard
 * respectively. Each section is parsed on its own, so a missing one just leaves its field unset.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.ContentModule;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.PhotoCard;
import com.talsarix.meixin.agent.entity.QaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailParser {
    
    public static ContentModule parseProductDetail(JSONObject json) throws JSONException {
        ContentModule content = new ContentModule();
        if (json.has("ebook") && !json.isNull("ebook")) {
            JSONArray ebooks = json.getJSONArray("ebook");
            Container<Ebook> list = new Container<Ebook>();
            // The ebook list is attached only when the array has at least one element, so an empty
            // array and a missing key look the same to callers.
            if (ebooks.length() > 0) {
                for (int i = 0; i < ebooks.length(); i++) {
                    JSONObject ebookJO = ebooks.getJSONObject(i);
                    Ebook ebook = new Ebook();
                    if (ebookJO.has("path") && !ebookJO.isNull("path")) {
                        ebook.setPath(ebookJO.getString("path"));
                    }
                    if (ebookJO.has("legend") && !ebookJO.isNull("legend")) {
                        ebook.setLegend(ebookJO.getString("legend"));
                    }
                    if (ebookJO.has("cover") && !ebookJO.isNull("cover")) {
                        ebook.setCover(ebookJO.getString("cover"));
                    }
                    // Every array element yields an Ebook, even one with none of the three keys.
                    list.add(ebook);
                }
                content.setEbooks(list);
            }
        }
        if (json.has("qa") && !json.isNull("qa")) {
            JSONObject qa = json.getJSONObject("qa");
            // qa and info share the same four keys but go into different types; each object is
            // attached whenever present, even when none of the four keys is set.
            QaItem q = new QaItem();
            if (qa.has("title") && !qa.isNull("title")) {
                q.setTitle(qa.getString("title"));
            }
            if (qa.has("subtitle") && !qa.isNull("subtitle")) {
                q.setSubtitle(qa.getString("subtitle"));
            }
            if (qa.has("photograph") && !qa.isNull("photograph")) {
                q.setPhotograph(qa.getString("photograph"));
            }
            if (qa.has("url") && !qa.isNull("url")) {
                q.setUrl(qa.getString("url"));
            }
            content.setQaItem(q);
        }
        if (json.has("info") && !json.isNull("info")) {
            JSONObject info = json.getJSONObject("info");
            PhotoCard i = new PhotoCard();
            if (info.has("title") && !info.isNull("title")) {
                i.setTitle(info.getString("title"));
            }
            if (info.has("subtitle") && !info.isNull("subtitle")) {
                i.setSubtitle(info.getString("subtitle"));
            }
            if (info.has("photograph") && !info.isNull("photograph")) {
                i.setPhotograph(info.getString("photograph"));
            }
            if (info.has("url") && !info.isNull("url")) {
                i.setUrl(info.getString("url"));
            }
            content.setPhotoCard(i);
        }
        return content;
    }

}
