package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.WithdrawUSA;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.AccountDetailParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers USA withdraw data read from the "withdraw" object. onResult and onError do nothing
 * unless overridden.
 */
public class WithdrawUSAHandler extends JsonResponseHandler {
	public WithdrawUSAHandler() {
		this("UTF-8");
	}

	public WithdrawUSAHandler(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the USA withdraw data.
	 * The withdraw data is returned as a {@link WithdrawUSA} class instance.
	 */
	public void onResult(WithdrawUSA withdraw) {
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
								// A negative "error" goes to ResponseParser, which supplies the
								// server's own message and code.
								if (response.getInt("error") >= 0) {
									// A null "withdraw" is treated the same as a missing one.
									if (response.has("withdraw") && !response.isNull("withdraw")) {
										// The request was handled successfully
										onResult(AccountDetailParser.parseAccountDetail(response.getJSONObject("withdraw")));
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
		// HTTP failures keep their status code rather than -1001.
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		onError(new ApiException(statusCode, error));
	}
}
