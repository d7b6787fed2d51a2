/*
 * Turns the abroadcards array of a response object into a Container, handing each element to
 * BankAccountParser.parse, and yields null rather than an empty container when the key is absent
 * or JSON null.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbroadCardListParser {
    
    
    public static Container<AbroadCard> parseAbroadCards(JSONObject data2Json) throws JSONException{
        if (data2Json.has("abroadcards") && !data2Json.isNull("abroadcards")) {
            JSONArray abroadcardss = data2Json.getJSONArray("abroadcards");
            Container<AbroadCard> infos = new Container<AbroadCard>();
            for (int i = 0; i<abroadcardss.length(); i++) {
                infos.add(BankAccountParser.parse(abroadcardss.getJSONObject(i)));
            }
            return infos;
        }
        // Callers must handle null from this path, while an empty array instead gives an empty
        // container.
        return null;
    }

}
