/*
 * Turns a JSON reply into a LoginInfo built by SessionParser from the whole response, or into an
 * ApiException. Unlike its siblings, it checks only that an "error" key exists and looks for no
 * payload key. A negative value is reported with ResponseParser's code and message, and any other
 * number goes to handleItem. A missing key or a JSONException gives code -1001. Both hooks are
 * empty until a subclass overrides them.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.LoginInfo;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;
import com.talsarix.meixin.agent.parser.SessionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item Response Handler
 */
public class ItemResponseHandler extends JsonResponseHandler {

    public ItemResponseHandler() {
        this("UTF-8");
    }

    public ItemResponseHandler(String encoding) {
        super(encoding);
    }

    public void handleItem(LoginInfo item) {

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
                            // A null "error" passes this check, but getInt then throws
                            // JSONException on it, so it still ends as code -1001 in the catch.
                            if(response.has("error")) {
                                if(response.getInt("error") < 0)
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                else
                                    handleItem(SessionParser.parseSession(response));
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response type " + response)));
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
        // Keeps only the HTTP status and throwable; the body is ignored.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
