/*
 * Interprets a JSON reply carrying locations. A non-negative "error" with a non-null "location"
 * passes the whole reply to LocationListParser, and the resulting Container<LocationBody> goes to
 * onLocation. Bad codes, malformed replies and HTTP failures all reach onError as an ApiException.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.LocationBody;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.LocationListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public LocationHandler() {
        this("UTF-8");
    }

    public LocationHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed locations.
     */
    public void onLocation(Container<LocationBody> locationContainer) {
    }

    public void onError(ApiException e) {
    }

    /**
     * The check looks for the "location" key, but the parser is given the full reply rather than
     * that value. For example, {"error":0,"location":[...]} reaches onLocation, {"error":-3,...}
     * goes through ResponseParser.parseError, and a reply without "error" gets code -1001 with the
     * reply text in the message.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Starts a new thread and passes the checks through postRunnable(...), so the hooks run after this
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
                                    if (response.has("location") && (!response.isNull("location"))) {
                                        Container<LocationBody> locationContainer = LocationListParser.parseLocations(response);
                                        onLocation(locationContainer);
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
