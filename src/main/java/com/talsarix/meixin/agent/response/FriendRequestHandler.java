/*
 * Interprets the JSON reply to a friend request as a CodeMessage for onResult, or as an
 * ApiException for onError. The reply is checked inside a runnable posted through postRunnable
 * from a new thread. Once error is non-negative, the optional status field picks the outcome. HTTP
 * failures skip all of this and carry the status code.
 */
package com.talsarix.meixin.agent.response;

import cz.msebera.android.httpclient.Header;

import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestHandler extends JsonResponseHandler {

	public FriendRequestHandler(String encoding) {
		super(encoding);
	}
	
	public FriendRequestHandler() {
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
									// The message strings are fixed here rather than taken from
									// the reply.
									CodeMessage codeMessage = new CodeMessage();
									if (response.has("status") && !response.isNull("status")) {
										// Status 1 means the friend was added and status 2 means
										// confirmation is awaited. In both cases the code is the
										// status itself.
										if (response.getInt("status") == 1) {
											codeMessage.setCode(response.getInt("status"));
											codeMessage.setMessage("好友添加成功");
											onResult(codeMessage);
										} else if (response.getInt("status") == 2) {
											codeMessage.setCode(response.getInt("status"));
											codeMessage.setMessage("等待好友确认");
											onResult(codeMessage);
										} else {
											// Any other status, such as 3, is treated as malformed
											// and reported as -1001.
											onError(new ApiException(
													-1001,
													new JSONException("Unexpected response " + response.toString())
											));
										}
									} else {
										// Without a status field the code is the error value
										// itself, for example 0, paired with a generic success
										// message.
										codeMessage.setCode(response.getInt("error"));
										codeMessage.setMessage("操作成功");
										onResult(codeMessage);
									}
								} else {
									// A negative error value is the server's failure, parsed into
									// a message and code.
									onError(new ApiException(ResponseParser.parseError(response).getMessage(),
											ResponseParser.parseError(response).getCode()));
								}
							} else {
								onError(new ApiException(
										-1001,
										new JSONException("Unexpected response " + response.toString())
								));
							}
						} catch (JSONException e) {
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
	
	public void onResult(CodeMessage results) {}
	public void onError(ApiException e) {}
}
