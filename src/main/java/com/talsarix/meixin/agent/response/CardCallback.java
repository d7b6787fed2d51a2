/*
 * Turns a server JSON reply into either a Container of AbroadCard or an ApiException. onSuccess
 * starts a new thread, which hands the checking step to the inherited postRunnable. That step
 * reads the "error" field: a value of 0 or more with a non-null "abroadcards" goes to onResult, a
 * negative value goes to onError with the server's own message and code, and anything else goes to
 * onError with -1001. The onFailure overrides pass the HTTP status code on.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.AbroadCardListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardCallback extends JsonResponseHandler {
	public CardCallback() {
		this("UTF-8");
	}

	public CardCallback(String charset) {
		super(charset);
	}

	/**
	 * Empty hook for subclasses; it runs only on the success path.
	 */
	public void onResult(Container<AbroadCard> container) {
	}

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
							// Example: {"error":0,"abroadcards":[...]} reaches onResult, and
							// {"error":-3,...} goes through parseError.
							if (response.has("error") && !response.isNull("error")) {
								if (response.getInt("error") >= 0) {
									if (response.has("abroadcards") && !response.isNull("abroadcards")) {
										// The request was handled successfully
										onResult(AbroadCardListParser.parseAbroadCards(response));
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
							// Thrown, for example, when "error" is not a number; it is reported as
							// -1001.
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
}
