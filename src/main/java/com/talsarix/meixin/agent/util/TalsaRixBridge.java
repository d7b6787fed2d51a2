/*
 * Connects a WebView page to native screens. Page scripts call the methods marked with
 * JavascriptInterface, and most of them start activities, some also counting clicks through
 * AdhocTracker. Login is a round trip: the page passes signed credentials, the API client posts
 * them, and the callback turns the outcome into JSON that is sent back to the page as a
 * TalsarixBridgeLoginReady DOM event. Title extraction is a second round trip: showTitle injects
 * script that hands the page HTML to showSource, which passes the title to the given Handler. The
 * state shared across methods is the prefs read for login checks and the last parsed Share.
 */
package com.talsarix.meixin.agent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActAttachmentDownload;
import com.talsarix.meixin.agent.activity.ActAttachmentList;
import com.talsarix.meixin.agent.activity.ActAttachmentManage;
import com.talsarix.meixin.agent.activity.ActFundingList;
import com.talsarix.meixin.agent.activity.ActImageGallery;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.ActModifyTradingPwd;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActPostList;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.ActQa;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.activity.ActWebShare;
import com.talsarix.meixin.agent.entity.AuthO;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Share;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.LoginCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class TalsaRixBridge implements TalsaRixBridgeInterface {
	private Activity activity;
	private Context context;
	private Handler handler;
	private WebView webView;
	/**
	 * Taken from the application singleton; both constructors read prefs and the API client from
	 * it.
	 */
	private MXApplication application = MXApplication.getInstance();
	private SharedPreferences prefs;
	private MeixinApi client;
	private Share share;
	/**
	 * Stays empty unless the four-argument constructor supplies a list, and redirectShowEbookList
	 * sends whatever list is held here.
	 */
	private ArrayList<Ebook> ebooks = new ArrayList<Ebook>();

	/**
	 * The cast requires context to be an Activity, otherwise construction throws
	 * ClassCastException. finish and the login redirects use that activity.
	 */
	@SuppressWarnings("unchecked")
	public TalsaRixBridge(Context context, Handler handler, WebView webView) {
		this.activity = (Activity) context;
		this.context = context;
		this.handler = handler;
		this.webView = webView;

		this.prefs = this.application.getPreferences();
		this.client = this.application.getApiClient();
	}

	@SuppressWarnings("unchecked")
	public TalsaRixBridge(Context context, Handler handler, WebView webView, ArrayList<Ebook> ebooks) {
		this.activity = (Activity) context;
		this.context = context;
		this.handler = handler;
		this.webView = webView;

		this.prefs = this.application.getPreferences();
		this.client = this.application.getApiClient();
		
		this.ebooks = ebooks;
	}
	
	public Share getShare() {
		return share;
	}

	/**
	 * A logged-in user is identified by the stored token. Otherwise the request carries
	 * device_type "2" plus a hash-based identifier from getId.
	 */
	private RequestParams apiBaseParams() {
		RequestParams params = new RequestParams();
		if (UserPrefs.getUser(prefs) != null)
			params.put("token", UserPrefs.getToken(prefs));
		else {
			params.put("device_type", "2");
			params.put("device_identifier", getId());
		}

		return params;
	}
	
	/**
	 * Builds a stable 32-character hex id from the telephony device id, falling back to ANDROID_ID
	 * when reading the device id throws SecurityException. The "" prefix turns a null id into the
	 * text "null" instead of failing on hashCode. The same hash seeds both halves of the UUID, and
	 * removing the dashes leaves only hex digits.
	 */
	private String getId() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice;
		try {
			tmDevice = "" + tm.getDeviceId();
		} catch (SecurityException e) {
			tmDevice = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		UUID deviceUuid = new UUID(tmDevice.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmDevice.hashCode());
		String uniqueId = deviceUuid.toString().replace("-", "");
		return uniqueId;
	}

	@Override
	@JavascriptInterface
	public void login(String uid, String nonce, String signature) {
		// The answer does not come back as a return value; it arrives later through the
		// LoginCallback built by handler().
		RequestParams params = apiBaseParams();
		params.put("key", uid);
		params.put("nonce", nonce);
		params.put("sign", signature);
		
		this.client.postOfficialAuth(params, this.handler());
	}

	/**
	 * Both outcomes reach the page through the same event. Success carries the nonce, the
	 * signature and the app's user id under user.id; failure carries the error code and message.
	 */
	private LoginCallback handler() {
		return new LoginCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(AuthO authO) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("nonce", authO.getNonce());
				params.put("signature", authO.getSign());
				HashMap<String, Object> userParams = new HashMap<String, Object>();
				userParams.put("id", application.getUserId());
				params.put("user", userParams);

				Gson gson = new Gson();
				String json = gson.toJson(params);
				talsarixBridgeLoginReady(json);
			}

			@Override
			public void onError(ApiException e) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("error", e.getCode());
				params.put("message", e.getMessage());
				Gson gson = new Gson();
				String json = gson.toJson(params);
				talsarixBridgeLoginReady(json);
			}
		};
	}

	private void talsarixBridgeLoginReady(final String json) {
		// Methods called from the page do not run on the UI thread, so the script is posted to the
		// WebView, whose loadUrl must run on its own thread.
		this.webView.post(new Runnable() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				// Uses CustomEvent with detail when the browser offers it, and otherwise the older
				// createEvent and initEvent path, assigning detail afterwards. The json is pasted
				// in as a literal object, so it must be valid script.
				builder.append("javascript:(function(){ if (window.CustomEvent) {");
				builder.append("(function () {var evt = new CustomEvent('TalsarixBridgeLoginReady', { detail: ");
				builder.append(json);
				builder.append(" }); document.dispatchEvent( evt );})();");
				builder.append("} else {");
				builder.append("(function () { var evt = document.createEvent('Event'); evt.initEvent('TalsarixBridgeLoginReady', true, true); evt.detail = ");
				builder.append(json);
				builder.append("; document.dispatchEvent(evt);})();");
				builder.append("}})();");

				webView.loadUrl(builder.toString());
			}
		});
	}

	@Override
	public void talsaRixBridgeReady() {
		StringBuilder builder = new StringBuilder();
		builder.append("javascript:(function(){ if (window.CustomEvent) { ");
		builder.append("(function () {var evt = new CustomEvent('TalsarixBridgeReady');");
		builder.append("document.dispatchEvent(evt);})();");
		builder.append("} else {");
		builder.append("(function() { var evt = document.createEvent('Event'); ");
		builder.append("evt.initEvent('TalsarixBridgeReady', true, true); document.dispatchEvent(evt);})();");
		builder.append("}})();");

		webView.loadUrl(builder.toString());
	}
	
	@Override
	public void showTitle() {
		// The injected script calls back into showSource through window.TalsarixBridge, passing
		// the html element's inner HTML wrapped in head tags.
		webView.loadUrl("javascript:window.TalsarixBridge.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		
	}

	@Override
	@JavascriptInterface
	public void showSource(String html) {
		// The 7 added is the length of "<title>". For "<title>Abc</title>", start is 7, end is 10
		// and the title is "Abc". A missing closing tag gives an empty title, which is replaced by
		// "浏览". HTML without "<title>" sends no message at all.
		if (html.contains("<title>")) {
			int start = html.indexOf("<title>") + 7;
			int end = html.indexOf("</title>", start);
			String title = end < 0 ? "" : html.substring(start, end);
			if(TextUtils.isEmpty(title)){
				title = "浏览";
			}
			// The title travels to the Handler as Message.obj, with what left at 0.
			Message message = Message.obtain();
			message.obj = title;
			handler.sendMessage(message);
		}
	}
	
	@Override
	@JavascriptInterface
	public int redirectItem(int itemId, int userId, String finishedAt) {
		// The detail screen gets a Funding that holds only the id and finishedAt; the method
		// always returns 1.
		Funding funding = new Funding();
		funding.setId(itemId);
		funding.setFinishedAt(finishedAt);
		
		this.context.startActivity(new Intent(this.context, ActProductDetail.class).putExtra("funding", funding));
		return 1;
	}
	
	@Override
	@JavascriptInterface
	public void redirectItemList() {
		this.context.startActivity(new Intent(this.context, ActFundingList.class));
		
		// Each redirect counts one click under its own tracker key; post detail and post list
		// share module6ClickTimes.
		AdhocTracker.incrementStat(this.context, "productClickTimes", 1);
	}
	
	@Override
	@JavascriptInterface
	public void redirectPostShow(int postId) {
		this.context.startActivity(new Intent(this.context, ActPostDetail.class)
			.putExtra("post_id", postId));
		
		AdhocTracker.incrementStat(this.context, "module6ClickTimes", 1);
	}
	
	@Override
	@JavascriptInterface
	public void redirectPostList() {
		this.context.startActivity(new Intent(this.context, ActPostList.class));
		
		AdhocTracker.incrementStat(this.context, "module6ClickTimes", 1);
	}
	
	@Override
	@JavascriptInterface
	public void redirectEbookList() {
		this.context.startActivity(new Intent(this.context, ActAttachmentList.class));
		
		AdhocTracker.incrementStat(this.context, "ebookClickTimes", 1);
	}
	
	@Override
	@JavascriptInterface
	public void redirectQaList(String link) {
		// An empty link does nothing and records no click.
		if (!TextUtils.isEmpty(link)) {
			this.context.startActivity(new Intent(this.context, ActQa.class)
				.putExtra("link", link));
			
			AdhocTracker.incrementStat(this.context, "qaClickTimes", 1);
		}
	}
	
	@Override
	@JavascriptInterface
	public void redirectUrl(String url, int flag) {
		if (!TextUtils.isEmpty(url)) {
			// A flag of 0 opens ActWeb with the url under the extra key "link"; any other flag
			// opens ActWebShare with it under "url". An empty url is ignored.
			if (flag == 0) {
				this.context.startActivity(new Intent(this.context, ActWeb.class)
				.putExtra("link", url));
			} else {
				this.context.startActivity(new Intent(this.context, ActWebShare.class)
				.putExtra("url", url));
			}
		}
	}
	
	@Override
	@JavascriptInterface
	public void redirectShowEbookList(int position) {

		// Sends the whole ebooks list as it currently stands, which is empty when the
		// three-argument constructor was used.
		this.context.startActivity(new Intent(this.context, ActAttachmentManage.class)
			.putExtra("ebooks", ebooks));
	}
	
	@Override
	@JavascriptInterface
	public void downloadEbook(String legend, String cover, String path) {
		Ebook ebook = new Ebook();
		ebook.setLegend(legend);
		ebook.setCover(cover);
		ebook.setPath(path);
		
		this.context.startActivity(new Intent(this.context, ActAttachmentDownload.class).putExtra("ebook", ebook));
	}
	
	@Override
	@JavascriptInterface
	public void getMeixinService() {
		// A non-empty token counts as signed in here, whereas apiBaseParams checks getUser.
		// Without a token, the user is sent to login and this activity closes without setting a
		// result.
		if(!TextUtils.isEmpty(UserPrefs.getToken(prefs))){
			this.context.startActivity(new Intent(this.context, ActMessageList.class)
			.putExtra("receiver_id", 4952)
			.putExtra("receiver_name", "在线客服").putExtra("detail", true)
			.putExtra("ParentClassName", "ActFundingDetail"));
		}else{
			this.context.startActivity(new Intent(this.context, ActLogin.class));
			this.activity.finish();
		}
	}
	
	@Override
	@JavascriptInterface
	public void getTelService(String phoneNumber) {
		Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel: 4000 123 456"));
		this.context.startActivity(intent);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	@JavascriptInterface
	public void getBuyingTip(int itemId, String content, String bought) {
		// A signed-in user sees a dialog whose positive button opens the dialer. Anyone else is
		// sent to login, and the bridge's own finish closes the activity with RESULT_OK.
		if(!TextUtils.isEmpty(UserPrefs.getToken(prefs))){

		    new AlertDialog.Builder(context)  
		            .setTitle("购买提示")  
		            .setMessage(content)  
		            .setPositiveButton("联系销售", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel: 4000 123 456"));
							context.startActivity(intent);
						}
					})  
		            .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
		            .create()
		            .show();  
		}else{
			this.context.startActivity(new Intent(this.context, ActLogin.class));
			this.finish();
		}
	}
	
	@Override
	@JavascriptInterface
	public void redirectRegister() {
		this.context.startActivity(new Intent(this.context, ActLogin.class));
	}
	
	@Override
	@JavascriptInterface
	public void showBigPics(int position, String[] path) {

		Intent intent = new Intent(this.context, ActImageGallery.class);
		// The array is wrapped by Arrays.asList and cast to Serializable so the gallery receives a
		// list; a null array gives a null extra.
		intent.putExtra("image", path != null ? (Serializable) Arrays.asList(path) : null);
		intent.putExtra("position", position);
		
		context.startActivity(intent);
	}
	
	@Override
	@JavascriptInterface
	public void finish() {
		// Sets RESULT_OK before closing, so the activity that started this one receives a success
		// result.
		this.activity.setResult(Activity.RESULT_OK);

		activity.finish();
	}
	
	@Override
	@JavascriptInterface
	public void forgetPassword() {
		this.context.startActivity(new Intent(this.context, ActModifyTradingPwd.class));
	}
	
	@Override
	@JavascriptInterface
	public void wechatShare(String json) {
		// Replaces the Share that getShare returns; an empty string keeps the previous one.
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			share =  gson.fromJson(json, Share.class);
			System.out.println("-------" + share);
		}
	}
}
