/*
 * Turns a JSON reply into a Recharge, or into an ApiException. onSuccess needs a non-null "error"
 * field. A value of zero or more with a non-null "recharge" key gives the whole response to
 * RechargeParser, and the result goes to handleRecharge. A negative value is reported with
 * ResponseParser's code and message. Other shapes or any JSONException give code -1001. Subclasses
 * receive results by overriding the empty handleRecharge and handleError.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Recharge;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.RechargeParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge Response Handler
 */
public class RechargeResponseHandler extends JsonResponseHandler {

    /**
     * Uses UTF-8 as the encoding handed to the parent handler.
     */
    public RechargeResponseHandler() {
        this("UTF-8");
    }

    public RechargeResponseHandler(String encoding) {
        super(encoding);
    }

    public void handleRecharge(Recharge recharge) {

    }

    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing and the hooks run only inside this posted Runnable; the thread started
                // above just posts it.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(response.has("error") && !response.isNull("error")) {
                                // Example: "error":0 with a "recharge" value reaches
                                // handleRecharge, while "error":-1 goes to the else branch.
                                if(response.getInt("error") >= 0) {
                                    if(response.has("recharge") && !response.isNull("recharge"))
                                        handleRecharge(RechargeParser.parse(response));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            ApiException exc = new ApiException(-1001, e);
                            handleError(exc);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        // Failures keep the HTTP status and throwable; the JSON body is unused.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
