package com.talsarix.meixin.agent.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.util.TalsaRixBridge;
import com.talsarix.meixin.agent.util.TalsaRixBridge2;
import com.talsarix.meixin.agent.util.TalsaRixBridgeInterface;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.util.ApiLevelUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.b_2;
import com.umeng.socialize.sso.c;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ActEventDetail extends BaseActivity {
	private ProgressBar progressBar;
	private Funding funding;
	private final UMSocialService shareService = a_2.a("com.umeng.share");
	private TalsaRixBridgeInterface bridge;
	private WebView webView;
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
		initShareSdk();
		if (getIntent().getExtras() != null) {
			funding = (Funding) getIntent().getExtras().getSerializable(
					"funding");
			initWebView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.menu_share:
			if(!TextUtils.isEmpty(funding.getUrl())){
				configureShareContent();
				shareService.a().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
				shareService.a().c(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
				shareService.a(ActEventDetail.this, false);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progress_web);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		if (ApiLevelUtil.isNewBridgeSupported()) {
			bridge = new TalsaRixBridge(ActEventDetail.this,
					titleHandler, webView);
		} else {
			bridge = new TalsaRixBridge2(
					ActEventDetail.this, titleHandler, webView);
		}
		webView.addJavascriptInterface(bridge, "TalsarixBridge");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bridge.showTitle();
				bridge.talsaRixBridgeReady();
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		if(!TextUtils.isEmpty(funding.getUrl())){
			webView.loadUrl(funding.getUrl());
		}
	}

	private void initShareSdk() {
		shareService.a().a(new b_2());
		initQqSdk();
		initWeixinSdk();

	}

	private void initQqSdk() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		c qqSsoHandler = new c(ActEventDetail.this, appId,
				appKey);
		qqSsoHandler.h();
		// 添加QZone平台
		com.umeng.socialize.sso.a_2 qZoneSsoHandler = new com.umeng.socialize.sso.a_2(
				ActEventDetail.this, appId, appKey);
		qZoneSsoHandler.h();
	}

	private void initWeixinSdk() {
		// 添加微信平台
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		com.umeng.socialize.weixin.a.a_2 wxHandler = new com.umeng.socialize.weixin.a.a_2(
				ActEventDetail.this, appId, appSecret);
		wxHandler.h();
		// 支持微信朋友圈
		com.umeng.socialize.weixin.a.a_2 wxCircleHandler = new com.umeng.socialize.weixin.a.a_2(
				ActEventDetail.this, appId, appSecret);
		wxCircleHandler.b(true);
		wxCircleHandler.h();
	}

	private void configureShareContent() {
		UMImage urlImage = null;
		if (!TextUtils.isEmpty(funding.getImage())) {
			urlImage = new UMImage(ActEventDetail.this, UrlBuilder.getPhotoUrl(funding
					.getImage()));
		} else {
			urlImage = new UMImage(ActEventDetail.this, R.drawable.ic_launcher);
		}

		shareService.a(shareContent());
		shareService.a(urlImage);

		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.a(shareTitle());
		weixinContent.c(shareContent());
		weixinContent.a((UMediaObject) urlImage);
		weixinContent.b(shareUrl());
		shareService.a(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.a(shareContent());
		circleMedia.c(shareContent());
		circleMedia.a(urlImage);
		circleMedia.b(shareUrl());
		shareService.a(circleMedia);

		// 空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.a(shareTitle());
		qzone.c(shareContent());
		qzone.a(urlImage);
		qzone.b(shareUrl());
		shareService.a(qzone);

		// 分享到QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.a(shareTitle());
		qqShareContent.c(shareContent());
		qqShareContent.a(urlImage);
		qqShareContent.b(shareUrl());
		shareService.a(qqShareContent);

		// 设置分享到sina
		SinaShareContent sinaContent = new SinaShareContent(urlImage);
		sinaContent.a(shareTitle());
		sinaContent.c(shareContent());
		sinaContent.a(urlImage);
		sinaContent.b(shareUrl());
		shareService.a(sinaContent);
	}

	private String shareTitle() {
		return funding.getTitle();
	}

	private String shareContent() {
		return funding.getSummary();
	}

	private String shareUrl() {
		return funding.getUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
