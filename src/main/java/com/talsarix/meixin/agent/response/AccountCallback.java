package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Account;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.AccountSummaryParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the account summary to onResult, or a failure to onError. Both are empty until
 * overridden.
 */
public class AccountCallback extends JsonResponseHandler {
	public AccountCallback() {
		this("UTF-8");
	}

	public AccountCallback(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the user's account data.
	 * The account data is returned as a {@link Account} class instance.
	 */
	public void onResult(Account accountSummary) {
	}

	/**
	 * This method is called when an error occurs during the getting process; the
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
									// "total_invest" alone decides success. Other account fields
									// are left to the parser, which receives the whole response.
									if (response.has("total_invest") && !response.isNull("total_invest")) {
										// The request was handled successfully
										onResult(AccountSummaryParser.parseAccountSummary(response));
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
							// JSON errors from the checks or the parser are reported as -1001.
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
		// Transport failures carry the HTTP status code.
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
		onError(new ApiException(statusCode, error));
	}
}
