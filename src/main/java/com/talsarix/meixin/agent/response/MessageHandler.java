/*
 * Interprets a JSON reply carrying one message. A non-negative "error" with a "message" object is
 * parsed by MessageParser into a Message2 and delivered through onMessage. Other replies and HTTP
 * failures reach onError as an ApiException.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.MessageParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public MessageHandler() {
        this("UTF-8");
    }

    public MessageHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed message.
     */
    public void onMessage(Message2 message2) {
    }

    public void onError(ApiException e) {
    }

    /**
     * "message" is tested only for presence. A JSON null or a string value passes that test, but
     * getJSONObject then throws, and the reply ends in the catch block as code -1001. For example,
     * {"error":0,"message":{...}} reaches onMessage.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Work starts on a new thread and goes through postRunnable(...), so the hooks fire after this method
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error") && (!response.isNull("error"))) {
                                if (response.getInt("error") >= 0) {
                                    if (response.has("message")) {
                                        Message2 message2 = MessageParser.parseMessage(response.getJSONObject("message"));
                                        onMessage(message2);
                                    } else {
                                        onError(new ApiException(-1001, new JSONException("Unexpected response " + String.valueOf(response))));
                                    }
                                } else {
                                    // The message and the code both come from
                                    // ResponseParser.parseError on the same reply.
                                    onError(new ApiException(ResponseParser.parseError(response).getMessage(), ResponseParser.parseError(response).getCode()));
                                }
                            } else {
                                onError(new ApiException(-1001, new JSONException("Unexpected response " + String.valueOf(response))));
                            }
                        } catch (JSONException e) {
                            // A non-numeric "error", a "message" that is not an object, or a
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
        // The HTTP status code becomes the exception code, and the error body is not read.
        onError(new ApiException(statusCode, throwable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onError(new ApiException(statusCode, throwable));
    }
}
