/*
 * Interprets a JSON reply for a home page made of numbered modules. A non-negative "error" with at
 * least one of the keys module1 to module6 passes the whole reply to HomePageParser, and the
 * resulting Home goes to onModules. All other outcomes reach onError. Unlike the sibling handlers,
 * this one also handles the plain-text failure callback itself.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Home;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.HomePageParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public ModuleListHandler() {
        this("UTF-8");
    }

    public ModuleListHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed home page.
     */
    public void onModules(Home home) {
    }

    public void onError(ApiException e) {
    }

    /**
     * A single module key is enough to accept the reply. For example, {"error":0,"module3":[...]}
     * reaches onModules. {"error":0} with no module keys gets code -1001 with the reply text in
     * the message, and a negative code goes through ResponseParser.parseError.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Runs on a new thread through postRunnable(...), so the hooks fire after this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error") && (!response.isNull("error"))) {
                                if (response.getInt("error") >= 0) {
                                    // The keys are only tested for presence here; their contents
                                    // are left to HomePageParser.
                                    if (response.has("module1") || response.has("module2") || response.has("module3") ||
                                            response.has("module4") || response.has("module5") || response.has("module6")) {
                                        Home home = HomePageParser.parseHomePage(response);
                                        onModules(home);
                                    } else {
                                        onError(new ApiException(-1001, new JSONException("Unexpected response " + String.valueOf(response))));
                                    }
                                } else {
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

    /**
     * Non-JSON failure bodies go straight to onError here instead of through the base class's
     * redirect. Either way the result is an exception built from the status code and cause, and
     * the text body is ignored.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onError(new ApiException(statusCode, throwable));
    }
}
