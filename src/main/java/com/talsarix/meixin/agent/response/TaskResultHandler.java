/*
 * Interprets a JSON reply that lists galleries. A "data" key with any "error" other than -1 passes
 * the whole reply to AlbumListParser, and the resulting Container<HouseGallery> goes to onTask. An
 * error code of -1, missing fields and HTTP failures reach onError as an ApiException. This
 * handler does not use ResponseParser; it reads "message" itself.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.AlbumListParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskResultHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public TaskResultHandler() {
        this("UTF-8");
    }

    public TaskResultHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed galleries.
     */
    public void onTask(Container<HouseGallery> galleryContainer) {
    }

    public void onError(ApiException e) {
    }

    /**
     * The checks run on a newly started thread, inside a Runnable handed to postRunnable(...), so this method
     * returns before either hook fires.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Decision rules: -1 is the only failure code read from the reply, and any other value,
        // positive or negative, needs "data". For example, {"error":2,"data":[...]} reaches
        // onTask, while {"error":5} reaches onError with the fixed message and code 5.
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
                                    // The server's "message" text is used with code -1; if
                                    // "message" is missing, getString throws and the catch reports
                                    // -1001.
                                    ApiException e = new ApiException(response.getString("message"), response.getInt("error"));
                                    onError(e);
                                } else {
                                    if (response.has("data")) {
                                        // "data" is only tested for presence, and the parser
                                        // receives the full reply rather than that value.
                                        Container<HouseGallery> galleryContainer = AlbumListParser.parseAlbums(response);
                                        onTask(galleryContainer);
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
        // The HTTP status code becomes the exception code, and the error body is ignored.
        onError(new ApiException(statusCode, throwable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onError(new ApiException(statusCode, throwable));
    }
}
