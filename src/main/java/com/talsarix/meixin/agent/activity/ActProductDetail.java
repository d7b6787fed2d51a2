package com.talsarix.meixin.agent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.adapter.MovementAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Movement;
import com.talsarix.meixin.agent.entity.Order;
import com.talsarix.meixin.agent.entity.Purchaser;
import com.talsarix.meixin.agent.entity.RealtyComment;
import com.talsarix.meixin.agent.entity.Share;
import com.talsarix.meixin.agent.entity.Stage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.CommentsResponseHandler;
import com.talsarix.meixin.agent.response.FundingHandler;
import com.talsarix.meixin.agent.response.OrderHandler;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.TalsaRixBridge;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

/**
 * Product detail for the "funding" extra (sometimes only its id): loaded again by id, with its
 * purchasers, stages (opening the progress list), movements, e-books and latest comment, an
 * optional web page ("url" extra), share, and buying shares paid from the member's balance.
 */
public class ActProductDetail extends BaseActivity {
	private final UMSocialService shareService = a_2.a("com.umeng.share");
	private Funding funding;
	private LinearLayout purchaserLayout;
	private LinearLayout stageLayout;
	private LinearLayout movementLayout;
	private LinearLayout ebookLayout;
	/** The product's e-books, filled when it arrives; the page bridge's "my e-books" lists them. */
	private final ArrayList<Ebook> ebooks = new ArrayList<Ebook>();

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_detail);
		purchaserLayout = (LinearLayout) findViewById(R.id.purchaser_layout);
		stageLayout = (LinearLayout) findViewById(R.id.stage_layout);
		movementLayout = (LinearLayout) findViewById(R.id.movement_layout);
		ebookLayout = (LinearLayout) findViewById(R.id.ebook_layout);
		funding = (Funding) getIntent().getSerializableExtra("funding");
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			WebView webView = (WebView) findViewById(R.id.webview);
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			final TalsaRixBridge bridge = new TalsaRixBridge(this, new Handler(), webView, ebooks);
			webView.addJavascriptInterface(bridge, "TalsarixBridge");
			final String host = Uri.parse(url).getHost();
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// As in ActWeb: the page's own host stays here, with the bridge; other sites open in the browser.
					if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
						return false;
					}
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					bridge.talsaRixBridgeReady();
				}
			});
			webView.loadUrl(url);
		}
		findViewById(R.id.stage_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActProductDetail.this, ActProductProgressList.class).putExtra("funding", funding));
			}
		});
		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askShares();
			}
		});
		apiService.getCrowdfundingById(buildTokenParams(), funding.getId(), new FundingHandler() {
			@Override
			public void onResult(Funding result) {
				bind(result);
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		});
		apiService.getCrowdfundingComment(this, buildTokenParams(), funding.getId(), new CommentsResponseHandler() {
			@Override
			public void handleComments(Container<RealtyComment> comments) {
				if (comments != null && comments.size() > 0) {
					((TextView) findViewById(R.id.comment_content)).setText(comments.get(0).getCreatorName() + "：" + comments.get(0).getContent());
				}
			}
		});
	}

	private void bind(Funding result) {
		funding = result;
		String sign = sign();
		if (!TextUtils.isEmpty(funding.getImage())) {
			ImageLoader.getInstance().displayImage(UrlBuilder.getCropPhotoUrl(funding.getImage(), 640, 300), (ImageView) findViewById(R.id.image));
		}
		titleView.setText(funding.getTitle());
		((TextView) findViewById(R.id.name)).setText(funding.getTitle());
		((TextView) findViewById(R.id.summary)).setText(funding.getSummary());
		String percent = NumberFormatUtils.formatPercent(funding.getSoldQuota(), funding.getAllQuota());
		((ProgressBar) findViewById(R.id.progress_bar)).setProgress(Integer.valueOf(percent.replace("%", "")));
		((TextView) findViewById(R.id.progress_count)).setText(funding.getSoldQuota() + "/" + funding.getAllQuota() + "  " + percent);
		((TextView) findViewById(R.id.annual_yield)).setText(funding.getInvestTypeRevenueText() + " " + funding.getTotalRevenuePercent() + "%");
		((TextView) findViewById(R.id.starting_money)).setText("每份 " + sign + funding.getUnitPrice() + "  周期 " + funding.getCycle() + "天");
		((TextView) findViewById(R.id.description)).setText(funding.getDescription());
		((TextView) findViewById(R.id.comment_count)).setText("评论(" + funding.getCommentCount() + ")");
		// Sold out: every share is taken.
		findViewById(R.id.btn_buy).setEnabled(funding.getSoldQuota() < funding.getAllQuota());

		purchaserLayout.removeAllViews();
		if (funding.getPurchasers() != null) {
			for (Purchaser purchaser : funding.getPurchasers()) {
				addLine(purchaserLayout, purchaser.getNickname() + "  " + purchaser.getMobile() + "  " + sign + purchaser.getAmount());
			}
		}
		stageLayout.removeAllViews();
		if (funding.getStages() != null) {
			for (Stage stage : funding.getStages()) {
				addLine(stageLayout, stage.getTitle() + "  " + stage.getStateName());
			}
		}
		movementLayout.removeAllViews();
		if (funding.getMovements() != null) {
			MovementAdapter adapter = new MovementAdapter(this);
			adapter.setData(funding.getMovements());
			for (int i = 0; i < adapter.getCount(); i++) {
				final Movement movement = adapter.getItem(i);
				View row = adapter.getView(i, null, movementLayout);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(movement.getLink())) {
							startActivity(new Intent(ActProductDetail.this, ActWeb.class).putExtra("link", movement.getLink()));
						}
					}
				});
				movementLayout.addView(row);
			}
		}
		ebookLayout.removeAllViews();
		ebooks.clear();
		if (funding.getEbooks() != null) {
			ebooks.addAll(funding.getEbooks());
			for (final Ebook ebook : funding.getEbooks()) {
				addLine(ebookLayout, ebook.getLegend()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActProductDetail.this, ActAttachmentDownload.class).putExtra("ebook", ebook));
					}
				});
			}
		}
	}

	private TextView addLine(LinearLayout layout, String text) {
		TextView line = (TextView) LayoutInflater.from(this).inflate(R.layout.item_product_line, layout, false);
		line.setText(text);
		layout.addView(line);
		return line;
	}

	private String sign() {
		return funding.getCurrency() != null ? funding.getCurrency().getSign() : "";
	}

	/** Buying needs a login; the number of shares makes an order on the server. */
	private void askShares() {
		if (TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
			startActivity(new Intent(this, ActLogin.class));
			return;
		}
		View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
		final EditText numEdit = (EditText) dialogView.findViewById(R.id.edit_text);
		numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		numEdit.setHint("购买份数（每份" + sign() + funding.getUnitPrice() + "）");
		new AlertDialog.Builder(this).setTitle(funding.getTitle()).setView(dialogView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(numEdit.getText())) {
							RequestParams params = buildTokenParams();
							params.put("num", numEdit.getText().toString());
							apiService.postCrowdfundingOrder(params, funding.getId(), new OrderHandler() {
								@Override
								public void onOrder(Order order) {
									askPayment(order);
								}

								@Override
								public void onError(ApiException e) {
									ToastHelper.showToast(getApplicationContext(), e.getCode());
								}
							});
						}
					}
				}).setNegativeButton(R.string.back, null).show();
	}

	/** The order is paid from the balance of the product's currency, so it must not exceed it. */
	private void askPayment(final Order order) {
		String amount = sign() + NumberFormatUtils.formatTwoDecimals(order.getAmount());
		if (order.getAmount() > order.getMemberCashes()) {
			new AlertDialog.Builder(this).setTitle("余额不足")
					.setMessage("订单金额" + amount + "，账户余额" + sign() + NumberFormatUtils.formatTwoDecimals(order.getMemberCashes()))
					.setPositiveButton(R.string.ok, null).show();
			return;
		}
		View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
		final EditText passwordEdit = (EditText) dialogView.findViewById(R.id.edit_text);
		passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		passwordEdit.setHint("交易密码");
		new AlertDialog.Builder(this).setTitle("支付" + amount).setView(dialogView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams params = buildTokenParams();
						params.put("paypassword", Md5Util.md5(passwordEdit.getText().toString()));
						apiService.postCrowdfundingOrderPay(params, order.getId(), new OrderHandler() {
							@Override
							public void onOrder(Order paid) {
								Toast.makeText(ActProductDetail.this, "购买成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								if (paid.getFunding() != null) {
									bind(paid.getFunding());
								}
							}

							@Override
							public void onError(ApiException e) {
								ToastHelper.showToast(getApplicationContext(), e.getCode());
							}
						});
					}
				}).setNegativeButton(R.string.back, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_share && funding.getShare() != null) {
			Share share = funding.getShare();
			UMImage image = TextUtils.isEmpty(share.getImage()) ? new UMImage(this, R.drawable.ic_launcher)
					: new UMImage(this, UrlBuilder.getPhotoUrl(share.getImage()));
			shareService.a(share.getBrief());
			shareService.a(image);
			WeiXinShareContent weixin = new WeiXinShareContent();
			weixin.a(share.getTitle());
			weixin.c(share.getBrief());
			weixin.a(image);
			weixin.b(share.getUrl());
			shareService.a(weixin);
			CircleShareContent circle = new CircleShareContent();
			circle.a(share.getTitle());
			circle.c(share.getBrief());
			circle.a(image);
			circle.b(share.getUrl());
			shareService.a(circle);
			shareService.a().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
			shareService.a(this, false);
		}
		return super.onOptionsItemSelected(item);
	}
}
