/*
 * Builds a BannerModule from a banner image string and an optional target object, where the
 * target's type string decides which parser fills its payload: PostParser for post, ProductParser
 * for crowdfunding and BannerParser2 for digest.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.BannerModule;
import com.talsarix.meixin.agent.entity.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser {
    
    public static BannerModule parseBanner(JSONObject json) throws JSONException {
        BannerModule banner = new BannerModule();
        if (json.has("banner") && !json.isNull("banner")) {
            banner.setBanner(json.getString("banner"));
        }
        if (json.has("target") && !json.isNull("target")) {
            JSONObject o = json.getJSONObject("target");
            Target target = new Target();
            // The value is only examined once a type is known, because the type picks the parser;
            // a target without a type is still attached to the banner, but with nothing set.
            if (o.has("type") && !o.isNull("type")) {
                target.setType(o.getString("type"));
                if (o.has("value") && !o.isNull("value")) {
                    // Any other type string, or a missing value, leaves the payload unset while
                    // the type itself is kept.
                    if (target.getType().equals("post")) {
                        target.setPost(PostParser.parsePost(o.getJSONObject("value")));
                    } else if (target.getType().equals("crowdfunding")) {
                        target.setFunding(ProductParser.parseProduct(o.getJSONObject("value")));
                    } else if (target.getType().equals("digest")) {
                        target.setDigest(BannerParser2.parseBanner(o.getJSONObject("value")));
                    }
                }
            }
            banner.setTarget(target);
        }
        return banner;
    }

}
