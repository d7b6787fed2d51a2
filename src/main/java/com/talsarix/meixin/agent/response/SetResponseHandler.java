/*
 * Reads the string "set" from a JSON reply for onSet, or reports an ApiException through onError.
 * A non-negative "error" with a non-null "set" yields the string, and a negative one is decoded by
 * ResponseParser. A missing or null "error" gives code -1001.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetResponseHandler extends JsonResponseHandler {

    public SetResponseHandler() {
        this("UTF-8");
    }

    public SetResponseHandler(String charset) {
        super(charset);
    }

    /**
     * Empty default; override to receive the value.
     */
    public void onSet(final String set)  {
    }

    public void onError(ApiException e) {

    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
        // The checks and callbacks run inside the Runnable given to postRunnable, which is started
        // from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error") && !response.isNull("error")){
                                if (response.getInt("error") >= 0){
                                    // If "set" is missing or null here, neither onSet nor onError
                                    // is called, so the request finishes without any callback.
                                    if (response.has("set")&&!response.isNull("set")){
                                        onSet(response.getString("set"));
                                    }
                                } else {
                                    // The code and the cause come from two separate parseError
                                    // calls.
                                    onError(new ApiException(ResponseParser.parseError(response).getErrorCode(),ResponseParser.parseError(response).getException()));
                                }
                            } else {
                                onError(new ApiException(-1001,
                                        new JSONException("Unexpected response " + response.toString())));
                            }
                        } catch (JSONException e) {
                            // A non-numeric "error" or another JSON failure arrives here as code
                            // -1001.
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
        // The failure body is ignored; status code 0 later reads as 404.
        onError(new ApiException(statusCode,error));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, JSONArray errorResponse) {
        onError(new ApiException(statusCode,error));
    }

}
