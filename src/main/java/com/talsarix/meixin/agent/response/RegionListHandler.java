package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Province;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.RegionListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the region list as provinces via onResult. Subclasses override onResult and onError,
 * whose defaults are empty.
 */
public class RegionListHandler extends JsonResponseHandler {
	public RegionListHandler() {
		this("UTF-8");
	}

	public RegionListHandler(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the region list.
	 * The region data is returned as a container of {@link Province} class instances.
	 */
	public void onResult(Container<Province> regions) {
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
							// There are three outcomes. A missing or null "error", or a missing
							// "area", gives -1001. A negative "error" gives the server's code.
							// Anything else is success.
							if (response.has("error") && !response.isNull("error")) {
								if (response.getInt("error") >= 0) {
									if (response.has("area") && !response.isNull("area")) {
										// The request was handled successfully
										onResult(RegionListParser.parseRegionList(response));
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
							// Any JSONException from reading or parsing is turned into -1001
							// rather than leaving the runnable.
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
