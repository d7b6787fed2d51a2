/*
 * Interprets a JSON reply about one group. A non-negative "error" together with a non-null "group"
 * object yields a Group from GroupParser2 through onGroup; every other reply or failure yields an
 * ApiException through onError. onSuccess holds the checks, and the onFailure overloads wrap the
 * HTTP status and its cause.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.GroupParser2;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public GroupHandler() {
        this("UTF-8");
    }

    public GroupHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed group.
     */
    public void onGroup(Group group) {
    }

    public void onError(ApiException e) {
    }

    /**
     * If "error" is absent or JSON null, or "group" is missing or null, the result is code -1001
     * with the whole reply in the message. A negative code is converted by
     * ResponseParser.parseError. For example, {"error":0,"group":{...}} reaches onGroup, while
     * {"error":-5,...} reaches onError with the parsed message and code.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Work starts on a new thread and goes through postRunnable(...), so neither hook fires before this
        // method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error") && (!response.isNull("error"))) {
                                if (response.getInt("error") >= 0) {
                                    if (response.has("group") && (!response.isNull("group"))) {
                                        Group group = GroupParser2.parseGroup(response.getJSONObject("group"));
                                        onGroup(group);
                                    } else {
                                        onError(new ApiException(-1001, new JSONException("Unexpected response " + String.valueOf(response))));
                                    }
                                } else {
                                    // The message and the code both come from
                                    // ResponseParser.parseError applied to the same reply.
                                    onError(new ApiException(ResponseParser.parseError(response).getMessage(), ResponseParser.parseError(response).getCode()));
                                }
                            } else {
                                onError(new ApiException(-1001, new JSONException("Unexpected response " + String.valueOf(response))));
                            }
                        } catch (JSONException e) {
                            // A non-numeric "error", a "group" that is not an object, or a
                            // JSONException from the parser ends here as code -1001.
                            onError(new ApiException(-1001, e));
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The HTTP status code becomes the exception code, and the error body is ignored.
        onError(new ApiException(statusCode, throwable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onError(new ApiException(statusCode, throwable));
    }
}
