/*
 * Extracts the numeric id of an investment's state from a JSON reply and passes it to onStateId,
 * reporting problems to onError as an ApiException. onSuccess starts a thread that hands the
 * parsing Runnable to postRunnable. The Runnable walks response, then "invest", then "state", then
 * "id", checking each object level for presence and non-null before descending. A negative "error"
 * is decoded by ResponseParser; a missing level or a JSON failure becomes code -1001.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestStateHandler extends JsonResponseHandler {

    public InvestStateHandler() {
        this("UTF-8");
    }

    public InvestStateHandler(String charset) {
        super(charset);
    }

    /**
     * Default does nothing; override to use the state id.
     */
    public void onStateId(final int id)  {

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
                            if (response.has("error") && !response.isNull("error")){
                                if (response.getInt("error") >= 0){
                                    if (response.has("invest")&&!response.isNull("invest")){
                                        // getJSONObject throws if "invest" is not an object, which
                                        // the catch reports as -1001.
                                        JSONObject invest = response.getJSONObject("invest");
                                        // If "state" is missing or null, onError is called with
                                        // -1001.
                                        if (invest.has("state")&&!invest.isNull("state")){
                                            JSONObject state = invest.getJSONObject("state");
                                            // "id" is not checked first, so a missing or
                                            // non-numeric id throws and ends as -1001;
                                            // {"error":0,"invest":{"state":{"id":3}}} calls
                                            // onStateId(3).
                                            onStateId(state.getInt("id"));
                                        } else {
                                            onError(new ApiException(-1001,
                                                    new JSONException("Unexpected response " + response)));
                                        }
                                    } else {
                                        onError(new ApiException(-1001,
                                                new JSONException("Unexpected response " + response)));
                                    }
                                } else {
                                    // ResponseParser.parseError runs twice, once per argument.
                                    onError(new ApiException(ResponseParser.parseError(response).getErrorCode(),ResponseParser.parseError(response).getException()));
                                }
                            } else {
                                onError(new ApiException(-1001,
                                        new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            // Covers getInt, both getJSONObject calls and the id lookup.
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
        // Transport and HTTP failures are wrapped with the raw status code, without reading the
        // body.
        onError(new ApiException(statusCode,error));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, JSONArray errorResponse) {
        onError(new ApiException(statusCode,error));
    }

}
