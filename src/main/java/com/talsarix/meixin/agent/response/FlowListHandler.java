/*
 * Delivers account-bill flows parsed from a JSON reply to onFlows, or an ApiException to onError.
 * onSuccess starts a thread whose only job is handing the parsing Runnable to postRunnable.
 * Inside, the "error" field decides the path. Zero or more, with a non-null "flows" key, sends the
 * whole response to FlowListParser; negative codes go through ResponseParser. A missing error
 * field or flows key produces code -1001, with the response text as the message.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.AccountBill;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.FlowListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowListHandler extends JsonResponseHandler {

    public FlowListHandler() {
        this("UTF-8");
    }

    public FlowListHandler(String charset) {
        super(charset);
    }

    /**
     * Default is empty; subclasses override it to use the container.
     */
    public void onFlows(final Container<AccountBill> bills)  {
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
                                    // A "flows" key set to JSON null is rejected here rather than
                                    // handed to the parser.
                                    if (response.has("flows")&&!response.isNull("flows")){
                                        onFlows(FlowListParser.parseFlows(response));
                                    } else {
                                        onError(new ApiException(-1001,
                                                new JSONException("Unexpected response " + response.toString())));
                                    }
                                } else {
                                    onError(new ApiException(ResponseParser.parseError(response).getErrorCode(),ResponseParser.parseError(response).getException()));
                                }
                            } else {
                                onError(new ApiException(-1001,
                                        new JSONException("Unexpected response " + response.toString())));
                            }
                        } catch (JSONException e) {
                            // Any JSONException from getInt or the parser ends here as code -1001;
                            // the stack trace is also printed.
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
        // Only the status code and throwable are kept; errorResponse is not read.
        onError(new ApiException(statusCode,error));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, JSONArray errorResponse) {
        onError(new ApiException(statusCode,error));
    }

}
