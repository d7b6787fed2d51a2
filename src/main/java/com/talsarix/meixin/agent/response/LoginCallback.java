package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.AuthO;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a login reply into an AuthO holding nonce and sign. The callbacks do nothing unless
 * overridden.
 */
public class LoginCallback extends JsonResponseHandler {
	public LoginCallback() {
		this("UTF-8");
	}

	public LoginCallback(String charset) {
		super(charset);
	}

	/**
	 * This method is called when login successfully.
	 * The auth info data is returned as a {@link AuthO} class instance.
	 */
	public void onResult(AuthO auth) {
	}

	/**
	 * This method is called when an error occurs during the login process; the
	 * relevant error details are wrapped and passed onto this method.
	 */
	public void onError(ApiException ex) {
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							if (response.has("error") && !response.isNull("error")) {
								if (response.getInt("error") >= 0) {
									// This fails only when both "nonce" and "sign" are absent.
									// Either one alone is accepted.
									if (!response.has("nonce") && !response.has("sign")) {
										// The request failed due to some other reason
										onError(new ApiException(-1001,
												new JSONException("Unexpected response " + response.toString())));
									} else {
										// The request was handled successfully
										AuthO auth = new AuthO();
										// A null or missing key leaves that field unset, so
										// onResult can receive a partial AuthO. For example,
										// {"error":0,"sign":null} passes the check yet sets
										// neither field.
										if (response.has("nonce") && !response.isNull("nonce")) {
											auth.setNonce(response.getString("nonce"));
										}
										if (response.has("sign") && !response.isNull("sign")) {
											auth.setSign(response.getString("sign"));
										}
										onResult(auth);
									}
								} else {
									// The response reported an error
									onError(new ApiException(ResponseParser.parseError(response).getMessage(),
											ResponseParser.parseError(response).getCode()));
								}
							} else {
								// The request failed due to some other reason
								onError(new ApiException(-1001,
										new JSONException("Unexpected response " + response.toString())));
							}
						} catch (JSONException ex) {
							// JSON errors, such as a non-numeric "error", are reported as -1001.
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
		// Transport failures keep the HTTP status code.
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		onError(new ApiException(statusCode, error));
	}
}
