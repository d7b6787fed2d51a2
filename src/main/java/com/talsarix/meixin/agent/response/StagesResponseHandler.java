/*
 * Turns a JSON reply into a Container of Stage objects, or into an ApiException. onSuccess needs a
 * non-null "error" field. A value of zero or more with a non-null "stages" key hands the whole
 * response to StageListParser, and the result goes to handleStages. A negative value is reported
 * with ResponseParser's code and message. Other shapes or any JSONException give code -1001.
 * handleStages and handleError are empty hooks for subclasses.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Stage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;
import com.talsarix.meixin.agent.parser.StageListParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stage Response Handler
 */
public class StagesResponseHandler extends JsonResponseHandler {

    public StagesResponseHandler() {
        this("UTF-8");
    }

    public StagesResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Receives the parsed list; nothing happens unless overridden.
     */
    public void handleStages(Container<Stage> stages) {

    }

    public void handleError(ApiException exc) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // The thread's only job is to call postRunnable with the Runnable that does the parsing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(response.has("error") && !response.isNull("error")) {
                                if(response.getInt("error") >= 0) {
                                    // Example: {"error":0,"stages":[...]} goes to StageListParser,
                                    // while {"error":0,"stages":null} is reported as unexpected
                                    // with code -1001.
                                    if(response.has("stages") && !response.isNull("stages"))
                                        handleStages(StageListParser.parse(response));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            // handleError runs before printStackTrace for any JSONException raised
                            // while parsing.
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
        // Wraps the HTTP status code and throwable; the body is not read.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
