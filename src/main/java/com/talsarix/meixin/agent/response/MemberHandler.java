/*
 * Interprets a JSON reply about one member. A non-negative "error" with a non-null "member" object
 * is parsed by ProfileParser into a Member and delivered through onMember. Every other reply, and
 * every HTTP failure, reaches onError as an ApiException.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Member;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ProfileParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHandler extends JsonResponseHandler {

    /**
     * UTF-8 is the default charset used to decode the body.
     */
    public MemberHandler() {
        this("UTF-8");
    }

    public MemberHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; a caller overrides it to receive the parsed member.
     */
    public void onMember(Member member) {
    }

    public void onError(ApiException e) {
    }

    /**
     * Only the "member" object is passed to the parser. For example, {"error":0,"member":{...}}
     * reaches onMember, {"error":-1,...} goes through ResponseParser.parseError, and {"error":0}
     * with no member gets code -1001 with the reply text in the message.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Runs on a new thread through postRunnable(...), so neither hook fires before this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.has("error") && (!response.isNull("error"))) {
                                if (response.getInt("error") >= 0) {
                                    if (response.has("member") && (!response.isNull("member"))) {
                                        Member member = ProfileParser.parseProfile(response.getJSONObject("member"));
                                        onMember(member);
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
                            // A non-numeric "error", a "member" that is not an object, or a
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
