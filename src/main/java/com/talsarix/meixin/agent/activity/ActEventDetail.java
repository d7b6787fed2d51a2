/*
 * Shows a funding item's web page and lets the user share it to five social platforms through the
 * Umeng share SDK. The Funding arrives as a serializable "funding" extra read in loadPage, so it
 * is set before initShareSdk runs and before the menu is used. Choosing share builds one content
 * object per platform from the funding's title, summary, url and image and registers each on the
 * shared service.
 */
package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.util.UrlBuilder;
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

public class ActEventDetail extends ActWeb {
	private Funding funding;
	/**
	 * Obtained once with the key "com.umeng.share"; all content built in configureShareContent is
	 * registered on it.
	 */
	private final UMSocialService shareService = a_2.a("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initShareSdk();
	}

	/**
	 * ActWeb's page set-up shows the funding's page; it runs within super.onCreate.
	 */
	@Override
	protected void loadPage() {
		// The page loads only when the intent carries extras.
		if (getIntent().getExtras() != null) {
			funding = (Funding) getIntent().getExtras().getSerializable(
					"funding");
			loadUrl(funding.getUrl());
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
			// Going back through home reports RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.menu_share:
			// Sharing is skipped when the funding has no url, since every platform's content links
			// to it.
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

	/**
	 * Runs after super.onCreate, so the page set-up has already happened.
	 */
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
		// With no image name the launcher icon is shared; otherwise UrlBuilder turns the name into
		// a photo url.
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
		// The circle content passes shareContent() where the other platforms pass shareTitle().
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

	/**
	 * The three helpers read straight from funding, so they depend on loadPage having set it.
	 */
	private String shareTitle() {
		return funding.getTitle();
	}

	private String shareContent() {
		return funding.getSummary();
	}

	private String shareUrl() {
		return funding.getUrl();
	}
}
