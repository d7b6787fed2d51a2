/*
 * Turns a JSON reply into a RightSet built by GroupParser, or into an ApiException. onSuccess
 * requires a non-null "error" field. A value of zero or more plus a non-null "members" key passes
 * the whole response to GroupParser, and the result goes to handleMembers. A negative value is
 * reported with ResponseParser's code and message. Every other case, including a JSONException, is
 * reported with code -1001. handleMembers and handleError do nothing until overridden.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.RightSet;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.GroupParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member Response Handler
 */
public class MembersResponseHandler extends JsonResponseHandler {

    public MembersResponseHandler() {
        this("UTF-8");
    }

    public MembersResponseHandler(String encoding) {
        super(encoding);
    }

    public void handleMembers(RightSet register) {

    }

    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // The started thread only posts the Runnable below, which does the parsing and calls the
        // hooks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(response.has("error") && !response.isNull("error")) {
                                if(response.getInt("error") >= 0) {
                                    // Example: {"error":0,"members":null} fails this test and is
                                    // reported as an unexpected response with code -1001.
                                    if(response.has("members") && !response.isNull("members"))
                                        handleMembers(GroupParser.parse(response));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            // handleError is called before printStackTrace, so the subclass sees
                            // the failure first.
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
        // The status code becomes the ApiException code; the body is not inspected.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
