/*
 * Turns a JSON reply into a User, or into an ApiException. onSuccess needs a non-null "error"
 * field. A value of zero or more with a "user" key passes that nested object to
 * UserParser.parseUser, and the result goes to handleUser. A negative value is reported with
 * ResponseParser's code and message. Other shapes or any JSONException give code -1001. Subclasses
 * override the empty handleUser and handleError hooks.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;
import com.talsarix.meixin.agent.parser.UserParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Response Handler
 */
public class UserResponseHandler extends JsonResponseHandler {

    public UserResponseHandler() {
        this("UTF-8");
    }

    public UserResponseHandler(String encoding) {
        super(encoding);
    }

    public void handleUser(User user) {

    }

    /**
     * Receives every failure, from HTTP errors to malformed replies; empty by default.
     */
    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing and both hooks run in this posted Runnable rather than on the thread
                // that posts it.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(response.has("error") && !response.isNull("error")) {
                                if(response.getInt("error") >= 0) {
                                    // Only presence is tested here; a null "user" makes
                                    // getJSONObject throw JSONException, which the catch reports
                                    // with code -1001.
                                    if(response.has("user"))
                                        handleUser(UserParser.parseUser(response.getJSONObject("user")));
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
        // The HTTP status becomes the ApiException code; the body is ignored.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
