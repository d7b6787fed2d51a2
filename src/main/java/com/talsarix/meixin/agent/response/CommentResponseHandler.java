/*
 * Turns a JSON reply into either one parsed RealtyComment or an ApiException. onSuccess reads the
 * "error" field. A value of zero or more with a "comment" key sends the "comment" object through
 * CommentParser to handleComment. A negative value is reported with the code and message from
 * ResponseParser. A missing or null field, a missing "comment" or any JSONException is reported
 * with code -1001. handleComment and handleError are empty hooks that a subclass overrides.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.RealtyComment;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.CommentParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment Response Handler
 */
public class CommentResponseHandler extends JsonResponseHandler {

    /**
     * Delegates with UTF-8 as the encoding passed to the parent handler.
     */
    public CommentResponseHandler() {
        this("UTF-8");
    }

    public CommentResponseHandler(String encoding) {
        super(encoding);
    }

    public void handleComment(RealtyComment comment) {

    }

    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // The new thread only calls postRunnable; the parsing and both hooks run inside the posted
        // Runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: {"error":0,"comment":{...}} ends in handleComment,
                            // {"error":-2,...} in the negative branch, and a reply without "error"
                            // in the else.
                            if(response.has("error") && !response.isNull("error")) {
                                if(response.getInt("error") >= 0) {
                                    if(response.has("comment"))
                                        handleComment(CommentParser.parse(response.getJSONObject("comment")));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response.toString())));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response.toString())));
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
        // Wraps the HTTP status code and throwable; the response body is not read.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
