/*
 * Turns a JSON reply into one of two callbacks: onData with a HouseGallery built from the "data"
 * object, or onError with an ApiException. onSuccess reads the numeric "error" field to choose the
 * branch, and the two onFailure overloads wrap HTTP or connection failures. Each branch of
 * onSuccess calls one hook, and a JSONException anywhere in the checks is turned into code -1001.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.AlbumParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataObjectHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public DataObjectHandler() {
        this("UTF-8");
    }

    public DataObjectHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed gallery.
     */
    public void onData(HouseGallery houseGallery) {
    }

    /**
     * Empty by default; every failure path of this handler ends here.
     */
    public void onError(ApiException e) {
    }

    /**
     * An "error" of -1 reports the reply's "message" with code -1, and any other value needs a
     * "data" object. For example, {"error":0,"data":{...}} reaches onData,
     * {"error":-1,"message":"x"} reaches onError with "x" and -1, and {"error":3} reaches onError
     * with the fixed message and code 3.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // The checks run on a new thread via postRunnable(...), so this method returns before any hook fires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error")) {
                                int err_code = response.getInt("error");
                                if (err_code == -1) {
                                    ApiException e = new ApiException(response.getString("message"), response.getInt("error"));
                                    onError(e);
                                } else {
                                    if (response.has("data")) {
                                        HouseGallery houseGallery = AlbumParser.parseAlbum(response.getJSONObject("data"));
                                        onData(houseGallery);
                                    } else {
                                        ApiException e = new ApiException("返回出错", response.getInt("error"));
                                        onError(e);
                                    }
                                }
                            } else {
                                // A reply with no "error" field gets code -1001, with a message
                                // naming the reply's class.
                                ApiException e = new ApiException(-1001, new JSONException("Unexpected response type " + response.getClass().getName()));
                                onError(e);
                            }
                        } catch (JSONException e) {
                            // A non-numeric "error", a missing "message" when the code is -1, a
                            // "data" that is not an object, or a JSONException from the parser all
                            // end here as code -1001.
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
