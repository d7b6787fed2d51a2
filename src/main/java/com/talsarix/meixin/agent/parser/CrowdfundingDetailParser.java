/*
 * Assembles a FundingModule from two independent parts of a detail response: the crowdfunding
 * object, passed whole to ProductParser, and an extra object holding left and right columns of up
 * to three text lines each. Either part may be missing, which leaves the corresponding field of
 * the module unset.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Extra;
import com.talsarix.meixin.agent.entity.FundingModule;
import com.talsarix.meixin.agent.entity.Funding;

import org.json.JSONException;
import org.json.JSONObject;

public class CrowdfundingDetailParser {
    
    public static FundingModule parseCrowdfundingDetail(JSONObject json) throws JSONException {
        FundingModule fundingDetail = new FundingModule();
        if (json.has("crowdfunding") && !json.isNull("crowdfunding")) {
            JSONObject crowdfundingJO = json.getJSONObject("crowdfunding");
            // Product parsing is shared with InvestParser and BannerParser, so the funding fields
            // come out the same whichever response carries them.
            Funding crowdfunding = ProductParser.parseProduct(crowdfundingJO);
            fundingDetail.setFunding(crowdfunding);
        }
        if (json.has("extra") && !json.isNull("extra")) {
            JSONObject extra = json.getJSONObject("extra");
            // The Extra is created and attached whenever the extra key holds an object, even if
            // neither column is present, so callers then get an Extra with no lines set rather
            // than none.
            Extra extraItem = new Extra();
            if (extra.has("left") && !extra.isNull("left")) {
                JSONObject left = extra.getJSONObject("left");
                if (left.has("line1") && !left.isNull("line1")) {
                    extraItem.setLeftLine1(left.getString("line1"));
                }
                if (left.has("line2") && !left.isNull("line2")) {
                    extraItem.setLeftLine2(left.getString("line2"));
                }
                if (left.has("line3") && !left.isNull("line3")) {
                    extraItem.setLeftLine3(left.getString("line3"));
                }
            }
            if (extra.has("right") && !extra.isNull("right")) {
                JSONObject right = extra.getJSONObject("right");
                if (right.has("line1") && !right.isNull("line1")) {
                    extraItem.setRightLine1(right.getString("line1"));
                }
                if (right.has("line2") && !right.isNull("line2")) {
                    extraItem.setRightLine2(right.getString("line2"));
                }
                if (right.has("line3") && !right.isNull("line3")) {
                    extraItem.setRightLine3(right.getString("line3"));
                }
            }
            fundingDetail.setExtra(extraItem);
        }
        return fundingDetail;
    }

}
