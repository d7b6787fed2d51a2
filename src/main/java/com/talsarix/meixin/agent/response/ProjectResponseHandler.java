/*
 * Turns a JSON reply into a Project, or into an ApiException. onSuccess needs a non-null "error"
 * field. A value of zero or more with a non-null "project" object passes only that nested object
 * to ProjectParser, and the result goes to handleProject. A negative value is reported with
 * ResponseParser's code and message. Any other shape or a JSONException gives code -1001.
 * handleProject and handleError are empty hooks meant to be overridden.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Project;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ProjectParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project Response Handler
 */
public class ProjectResponseHandler extends JsonResponseHandler {

    public ProjectResponseHandler() {
        this("UTF-8");
    }

    public ProjectResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Called with the parsed project; nothing happens unless a subclass overrides it.
     */
    public void handleProject(Project realty) {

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
                                if(response.getInt("error") >= 0) {
                                    // Example: {"error":0,"project":{...}} parses the inner
                                    // object, whereas {"error":0} is reported as an unexpected
                                    // response.
                                    if(response.has("project") && !response.isNull("project"))
                                        handleProject(ProjectParser.parse(response.getJSONObject("project")));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            // Any JSONException, such as one from a non-numeric "error", is
                            // reported with code -1001 before the trace prints.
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
        // The HTTP status becomes the code; the body is ignored.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
