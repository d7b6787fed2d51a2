/*
 * Turns a JSON reply into a Progress built by ProgressDetailParser from the whole response, or
 * into an ApiException. onSuccess needs a non-null "error" field. A negative value is reported
 * with the code and message from ResponseParser. Otherwise the "progress" test below decides
 * between handleProgress and an unexpected-response error. A missing field or any JSONException
 * gives code -1001. Subclasses override the empty handleProgress and handleError hooks.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Progress;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ProgressDetailParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress Response Handler
 */
public class ProgressResponseHandler extends JsonResponseHandler {

    public ProgressResponseHandler() {
        this("UTF-8");
    }

    public ProgressResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Receives the parsed progress; empty unless overridden.
     */
    public void handleProgress(Progress follow) {

    }

    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(response.has("error") && !response.isNull("error")) {
                                // This handler tests the negative case first, the reverse of its
                                // siblings. Example: "error":-5 is reported with ResponseParser's
                                // code and message, while "error":0 moves on to the payload check.
                                if(response.getInt("error") < 0) {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                } else {
                                    if(response.has("progress") || !response.isNull("progress"))
                                        handleProgress(ProgressDetailParser.parseProgressDetail(response));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            // Catches any JSONException from getInt or the parsers; handleError
                            // runs before the trace prints.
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
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    /**
     * Array bodies are ignored; the status and throwable alone describe the failure.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
