package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.BankAccountParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers a single abroad card to onResult. The default callbacks are empty and meant to be
 * overridden.
 */
public class AbroadCardHandler extends JsonResponseHandler {
	public AbroadCardHandler() {
		this("UTF-8");
	}

	public AbroadCardHandler(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the abroad card data.
	 * The card data is returned as a {@link AbroadCard} class instance.
	 */
	public void onResult(AbroadCard card) {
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
									// The key is the singular "abroadcard". CardCallback reads the
									// plural "abroadcards" list instead.
									if (response.has("abroadcard") && !response.isNull("abroadcard")) {
										// The request was handled successfully
										onResult(BankAccountParser.parse(response.getJSONObject("abroadcard")));
									} else {
										// The request failed due to some other reason
										onError(new ApiException(-1001,
												new JSONException("Unexpected response " + response.toString())));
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
							// Malformed JSON anywhere above ends here with the same -1001 code.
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
