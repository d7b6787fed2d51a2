package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.WithdrawUSA;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a WithdrawUSA directly from top-level fields, without a parser. No field is required.
 */
public class WithdrawUSADetailHandler extends JsonResponseHandler {
	public WithdrawUSADetailHandler() {
		this("UTF-8");
	}

	public WithdrawUSADetailHandler(String charset) {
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
								if (response.getInt("error") >= 0) {
									// Any non-negative "error" succeeds, even when none of the
									// fields below is present. For example, {"error":0} yields an
									// empty WithdrawUSA.
									WithdrawUSA withdraw = new WithdrawUSA();

									// Missing or null fields keep the WithdrawUSA defaults. A
									// non-numeric fee or availablecashes throws and is reported as
									// -1001.
									if (response.has("fee") && !response.isNull("fee")) {
										withdraw.setFee(response.getDouble("fee"));
									}
									if (response.has("availablecashes") && !response.isNull("availablecashes")) {
										withdraw.setAvailableCashes(response.getDouble("availablecashes"));
									}
									if (response.has("notes") && !response.isNull("notes")) {
										withdraw.setNotes(response.getString("notes"));
									}

									// The request was handled successfully
									onResult(withdraw);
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
		// Transport failures carry the HTTP status code.
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		onError(new ApiException(statusCode, error));
	}
}
