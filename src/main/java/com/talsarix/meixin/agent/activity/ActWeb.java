/*
 * Sets up a WebView with JavaScript and a bridge object, then loads whatever page loadPage picks;
 * subclasses override loadPage and may call share. loadUrl records the page's host, which
 * shouldOverrideUrlLoading compares against every link. The bridge posts titles to titleHandler.
 * After each load, onPageFinished asks the bridge to show the title and signals that the bridge is
 * ready.
 */
package com.talsarix.meixin.agent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.util.ApiLevelUtil;
import com.talsarix.meixin.agent.util.TalsaRixBridge;
import com.talsarix.meixin.agent.util.TalsaRixBridge2;
import com.talsarix.meixin.agent.util.TalsaRixBridgeInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * A web page (extra "link") with the JS bridge "TalsarixBridge"; the page's title becomes the
 * screen's. It returns RESULT_OK however it is left (home, back, the bridge's finish()), for the
 * callers that reload then. ActQa, ActWebDigest, ActWebShare, ActPostDetail and ActEventDetail
 * show their pages through it.
 */
public class ActWeb extends BaseActivity {
	private WebView webView;
	/**
	 * The API-level check in initWebView decides which class is used; subclasses reach the page
	 * through this field.
	 */
	protected TalsaRixBridgeInterface bridge;
	private ProgressBar progressBar;
	/**
	 * Host of the last URL given to loadUrl; it stays null until a non-empty URL is loaded.
	 */
	private String host;
	private final UMSocialService shareService = a_2.a("com.umeng.share");
	/**
	 * Created with the activity on the main thread, so messages from the bridge run setTitle on
	 * the UI thread; a message without obj is ignored.
	 */
	private Handler titleHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				setTitle(msg.obj.toString());
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_post_detail);
		// Set before anything else, so every way of leaving the screen returns OK.
		setResult(RESULT_OK);
		// initWebView must run first, because loadUrl uses the webView it looks up.
		initWebView();
		loadPage();
	}

	/**
	 * Loads the page this screen shows; the other web screens take it from their own extras.
	 */
	protected void loadPage() {
		loadUrl(getIntent().getStringExtra("link"));
	}

	protected void loadUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// An empty or null URL loads nothing and leaves host as it was.
			host = Uri.parse(url).getHost();
			webView.loadUrl(url);
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progress_web);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, mixed content is blocked by default. Compatibility mode lets a
			// secure page still load some plain-http resources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// The bridge gets this activity, the title handler and the WebView; pages reach it under
		// the name TalsarixBridge.
		if (ApiLevelUtil.isNewBridgeSupported()) {
			bridge = new TalsaRixBridge(this, titleHandler, webView);
		} else {
			bridge = new TalsaRixBridge2(this, titleHandler, webView);
		}
		webView.addJavascriptInterface(bridge, "TalsarixBridge");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the page's own host stay here, with the bridge; other sites open in the browser.
				if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returns true in both cases, since the URL is either loaded here or handed to
				// another app.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished load, including same-host links kept in this WebView,
				// so the title and the ready signal are refreshed for each page.
				bridge.showTitle();
				bridge.talsaRixBridgeReady();
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears with the new value on any lower progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back walks the page history first. Only when there is no history does the key
				// fall through and leave the screen.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Opens the share panel (Umeng) for WeChat, Moments, Weibo, QQ and QZone with one content; a
	 * missing image shares the launcher icon.
	 */
	protected void share(String title, String text, String url, String imageUrl) {
		shareService.a().a(new com.umeng.socialize.sso.b_2());
		new com.umeng.socialize.sso.c(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").h();
		new com.umeng.socialize.sso.a_2(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").h();
		new com.umeng.socialize.weixin.a.a_2(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").h();
		com.umeng.socialize.weixin.a.a_2 circleHandler = new com.umeng.socialize.weixin.a.a_2(this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		circleHandler.b(true);
		circleHandler.h();

		UMImage image = !TextUtils.isEmpty(imageUrl) ? new UMImage(this, imageUrl) : new UMImage(this, R.drawable.ic_launcher);
		shareService.a(text);
		shareService.a(image);
		BaseShareContent[] contents = {new WeiXinShareContent(), new CircleShareContent(), new QZoneShareContent(),
				new QQShareContent(), new SinaShareContent(image)};
		for (BaseShareContent content : contents) {
			content.a(title);
			content.c(text);
			content.a(image);
			content.b(url);
			shareService.a(content);
		}
		SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
		shareService.a().a(platforms);
		shareService.a().c(platforms);
		shareService.a(this, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session call, paired with the onPause call below.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
