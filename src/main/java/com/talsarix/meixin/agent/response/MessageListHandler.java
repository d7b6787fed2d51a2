/*
 * Interprets a JSON reply that lists messages. A non-negative "error" with a "messages" key passes
 * the whole reply to MessageListParser, and the resulting Container<Message2> goes to onMessages.
 * Negative codes, malformed replies and HTTP failures all reach onError as an ApiException.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.MessageListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public MessageListHandler() {
        this("UTF-8");
    }

    public MessageListHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed list.
     */
    public void onMessages(Container<Message2> messages) {
    }

    public void onError(ApiException e) {
    }

    /**
     * Only the presence of "messages" is checked, so a JSON null value still reaches the parser,
     * which receives the full reply. For example, {"error":0,"messages":[...]} reaches onMessages,
     * {"error":-4,...} goes through ResponseParser.parseError, and {"error":null} gets code -1001.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Starts a new thread and hands the checks to postRunnable(...), so this method returns first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error") && (!response.isNull("error"))) {
                                if (response.getInt("error") >= 0) {
                                    if (response.has("messages")) {
                                        Container<Message2> messages = MessageListParser.parseMessageList(response);
                                        onMessages(messages);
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
                            // A non-numeric "error" or a JSONException raised by the parser ends
                            // here as code -1001.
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
