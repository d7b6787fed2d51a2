package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.UserRecommend;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.MemberListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the member list JSON reply into a call to onResult or onError. Both callbacks do nothing
 * by default, so subclasses override them.
 */
public class MemberListHandler extends JsonResponseHandler {
	public MemberListHandler() {
		// Responses are decoded as UTF-8 unless another charset is given.
		this("UTF-8");
	}

	public MemberListHandler(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the member list data.
	 * The member list data is returned as a Container class which contains
	 * {@link UserRecommend} class instances.
	 */
	public void onResult(Container<UserRecommend> mems) {
	}

	/**
	 * This method is called when an error occurs during the getting process; the
	 * relevant error details are wrapped and passed onto this method.
	 */
	public void onError(ApiException ex) {
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
		// The parsing runs inside the runnable handed to postRunnable, not directly on the new
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							// A reply is accepted only when "error" is present, non-null and at
							// least 0. A non-numeric value throws and is reported as -1001.
							if (response.has("error") && !response.isNull("error")) {
								if (response.getInt("error") >= 0) {
									// A null "users" counts as missing.
									if (response.has("users") && !response.isNull("users")) {
										// The request was handled successfully
										onResult(MemberListParser.parseMemberList(response));
									} else {
										// The request failed due to some other reason
										onError(new ApiException(-1001,
												new JSONException("Unexpected response " + response)));
									}
								} else {
									// The response reported an error
									onError(new ApiException(ResponseParser.parseError(response).getMessage(),
											ResponseParser.parseError(response).getCode()));
								}
							} else {
								// The request failed due to some other reason
								onError(new ApiException(-1001,
										new JSONException("Unexpected response " + response)));
							}
						} catch (JSONException ex) {
							onError(new ApiException(-1001, ex));
							ex.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
		// Transport failures carry the HTTP status code instead of -1001.
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		onError(new ApiException(statusCode, error));
	}
}
