/*
 * Serves as the base for the response handlers here. It changes how the raw body becomes a JSON
 * value before the library dispatches it, and it routes non-JSON failures into the JSONObject
 * failure callback that the subclasses override.
 */
package com.talsarix.meixin.agent.response;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResponseHandler extends JsonHttpResponseHandler {

    private static final String TAG = JsonResponseHandler.class.getSimpleName();

    public JsonResponseHandler() {
        super();
    }

    public JsonResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Returns null for no body. It returns a JSONObject or JSONArray when the trimmed text starts
     * with "{" or "[", and the trimmed text itself otherwise. For example, "  {"error":0} " gives
     * a JSONObject, while "OK" comes back as the string "OK".
     */
    @Override
    protected Object parseResponse(byte[] responseBody) throws JSONException {
        Object result = null;
        if (responseBody == null) {
            // nothing to do here...
        } else {
            String jsonString = getResponseString(responseBody, getCharset());

            if (jsonString != null) {
                jsonString = jsonString.trim();
                // Trim does not remove a leading byte order mark, and that mark would stop the "{"
                // or "[" test from matching.
                if (jsonString.startsWith("\uFEFF")) {
                    jsonString = jsonString.substring(1);
                }
                if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
                    // nextValue reads only the first JSON value, so text after it is not checked.
                    result = new JSONTokener(jsonString).nextValue();
                }
            }
            // Covers text that is not shaped like JSON; a null decode result stays null.
            if (result == null) {
                result = jsonString;
            }
        }
        return result;
    }

    /**
     * An HTTP failure whose body is not JSON (an error page, or none) reaches the handlers'
     * JSONObject failure callback, where they report the status code.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }
}
