package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.WithdrawRMB;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;
import com.talsarix.meixin.agent.parser.WithdrawRecordParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the RMB withdraw record to onResult, or any failure to onError. Both do nothing unless
 * overridden.
 */
public class WithdrawRMBHandler extends JsonResponseHandler {
	public WithdrawRMBHandler() {
		this("UTF-8");
	}

	public WithdrawRMBHandler(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the RMB withdraw data.
	 * The withdraw data is returned as a {@link WithdrawRMB} class instance.
	 */
	public void onResult(WithdrawRMB withdraw) {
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
								// A non-negative "error" means success. For negative values,
								// ResponseParser supplies the server's message and code.
								if (response.getInt("error") >= 0) {
									if (response.has("withdraw") && !response.isNull("withdraw")) {
										// The request was handled successfully
										onResult(WithdrawRecordParser.parseWithdrawRecord(response.getJSONObject("withdraw")));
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
