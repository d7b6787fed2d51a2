package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import android.text.TextUtils;

import com.talsarix.meixin.agent.entity.Version;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.AppVersionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the app version to onResult, or a failure to onError. Unlike the other handlers, any
 * non-null "error" means failure, whatever its value.
 */
public class AppVersionHandler extends JsonResponseHandler {
	public AppVersionHandler() {
		this("UTF-8");
	}

	public AppVersionHandler(String charset) {
		super(charset);
	}

	/**
	 * This method is called when successfully getting the app version.
	 * The version is returned as a {@link Version} class instance.
	 */
	public void onResult(Version version) {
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
                                // An empty "code" maps to -1, so "" gives -1 and "42" gives 42. A
                                // missing "code" or "message" throws and is reported as -1001.
                                int code = TextUtils.isEmpty(response.getString("code")) ? -1 : Integer.valueOf(response.getString("code"));
								onError(new ApiException(response.getString("message"),code));
							}else if (response.has("profile")) {
                                    onResult(AppVersionParser.parseAppVersion(response));
                            } else {
								// The request failed due to some other reason
								onError(new ApiException(-1001,
										new JSONException("Unexpected response " + response.toString())));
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
		// Transport failures keep the HTTP status code.
		onError(new ApiException(statusCode, error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		onError(new ApiException(statusCode, error));
	}
}
