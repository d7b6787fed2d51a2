/*
 * Extracts the "security_code" string from a JSON reply, or reports an ApiException. onSuccess
 * needs a non-null "error" field. A value of zero or more with a non-null "security_code" passes
 * that value, read with getString, to handleSecurityCode. A negative value is reported with
 * ResponseParser's code and message. Other shapes or any JSONException give code -1001. No parser
 * class is involved, and both hooks are empty until overridden.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security Code Response Handler
 */
public class SecurityCodeResponseHandler extends JsonResponseHandler {

    public SecurityCodeResponseHandler() {
        this("UTF-8");
    }

    public SecurityCodeResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Receives the code as returned by getString; empty by default.
     */
    public void handleSecurityCode(String code) {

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
                                    // Example: {"error":0,"security_code":"..."} reaches
                                    // handleSecurityCode; with the key absent or null, the reply
                                    // is reported as unexpected.
                                    if(response.has("security_code") && !response.isNull("security_code"))
                                        handleSecurityCode(response.getString("security_code"));
                                    else
                                        handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                                } else {
                                    handleError(new ApiException(ResponseParser.parseError(response).getCode(), ResponseParser.parseError(response).getMessage()));
                                }
                            } else {
                                handleError(new ApiException(-1001, new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            // A JSONException from getInt or getString is reported with code
                            // -1001, then its trace is printed.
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
        // Only the status and throwable are kept; the body is ignored.
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        ApiException exc = new ApiException(statusCode, throwable);
        handleError(exc);
    }

}
