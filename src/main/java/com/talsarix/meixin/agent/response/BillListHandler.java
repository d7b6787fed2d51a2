/*
 * Turns a JSON reply into either a bills container or an ApiException, delivered to two
 * overridable callbacks. onSuccess starts a thread that hands a Runnable to postRunnable, and that
 * Runnable checks the "error" field. When the value is zero or more, a "bills" key is required and
 * the whole response goes to BillListParser. Negative codes are decoded by ResponseParser, and
 * structural problems or JSON failures become code -1001. HTTP failures skip parsing and wrap the
 * status code and throwable directly.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.PropertyBills;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.BillListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListHandler extends JsonResponseHandler {

    /**
     * Defaults the response charset to UTF-8.
     */
    public BillListHandler() {
        this("UTF-8");
    }

    public BillListHandler(String charset) {
        super(charset);
    }

    /**
     * Empty hook for subclasses; without an override the parsed bills are discarded.
     */
    public void onBills(final Container<PropertyBills> bills)  {
    }

    public void onError(ApiException e) {

    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing or JSON null "error" field falls to the -1001 branch;
                            // getInt throws if the value can't be read as an int, which the catch
                            // also maps to -1001.
                            if (response.has("error") && !response.isNull("error")){
                                if (response.getInt("error") >= 0){
                                    // Only presence is tested here, so a "bills" key holding JSON
                                    // null still reaches the parser.
                                    if (response.has("bills")){
                                        onBills(BillListParser.parseBills(response));
                                    } else {
                                        onError(new ApiException(-1001,
                                                new JSONException("Unexpected response " + response)));
                                    }
                                } else {
                                    onError(new ApiException(ResponseParser.parseError(response).getErrorCode(),ResponseParser.parseError(response).getException()));
                                }
                            } else {
                                onError(new ApiException(-1001,
                                        new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            onError(new ApiException(-1001, e));
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, JSONObject errorResponse) {
        // The error body is ignored; a statusCode of 0 reads back from getCode as 404.
        onError(new ApiException(statusCode,error));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, JSONArray errorResponse) {
        onError(new ApiException(statusCode,error));
    }

}
