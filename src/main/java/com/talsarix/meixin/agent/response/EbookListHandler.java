/*
 * Reads a paged JSON ebook reply into a Container of Ebook and passes it to onResult, or passes an
 * ApiException to onError. EbookPageParser builds the container from the whole response. The
 * checks run in a runnable given to postRunnable from a new thread, and HTTP failures go directly
 * to onError.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.EbookPageParser;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookListHandler extends JsonResponseHandler {

	public EbookListHandler(String encoding) {
		super(encoding);
	}
	
	public EbookListHandler() {
		this("UTF-8");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							if (response.has("error") && !response.isNull("error")) {
								if (response.getInt("error") >= 0) {
									// Success needs both an error value of zero or more and a
									// non-null ebooks key; otherwise the code is -1001.
									if (response.has("ebooks") && !response.isNull("ebooks")) {
										onResult(EbookPageParser.parseEbookPage(response));
									} else {
										onError(new ApiException(
												-1001,
												new JSONException("Unexpected response " + response)
										));
									}
								} else {
									// A negative error, for example -2, is a server-side failure,
									// and the exception keeps its code and message.
									onError(new ApiException(ResponseParser.parseError(response).getMessage(),
											ResponseParser.parseError(response).getCode()));
								}
							} else {
								onError(new ApiException(
										-1001,
										new JSONException("Unexpected response " + response)
								));
							}
						} catch (JSONException e) {
							// Non-numeric error values and parser failures both arrive here as
							// -1001.
							onError(new ApiException(-1001, e));
							e.printStackTrace();
						}
					}
					
				});
			}
			
		}).start();
	}
	

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
		onError(new ApiException(statusCode, throwable));
	}
	
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
		onError(new ApiException(statusCode, throwable));
	}
	
	public void onResult(Container<Ebook> results) {}
	public void onError(ApiException e) {}
}
