/*
 * Turns a JSON reply into a Container of RealtyComment objects or an ApiException. onSuccess reads
 * the "error" field. A value of zero or more with a "comments" key hands the whole response, not
 * just that key, to CommentPageParser, and the result goes to handleComments. A negative value is
 * reported with ResponseParser's code and message. A missing or null "error", a missing "comments"
 * or any JSONException is reported with code -1001. Subclasses override the empty handleComments
 * and handleError hooks to receive results.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.RealtyComment;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.CommentPageParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments Response Handler
 */
public class CommentsResponseHandler extends JsonResponseHandler {

    public CommentsResponseHandler() {
        this("UTF-8");
    }

    public CommentsResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; without an override a parsed page is dropped.
     */
    public void handleComments(Container<RealtyComment> comments) {

    }

    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing and the hooks run in this posted Runnable, not directly on the thread
                // started above.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(response.has("error") && !response.isNull("error")) {
                                if(response.getInt("error") >= 0) {
                                    if(response.has("comments"))
                                        handleComments(CommentPageParser.parse(response));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response.toString())));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response.toString())));
                            }
                        } catch (JSONException e) {
                            // getInt and parser failures end here; handleError runs before the
                            // stack trace is printed.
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
     * Same as the JSON object overload: an array body is ignored and only the status and throwable
     * are kept.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
