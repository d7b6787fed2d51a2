/*
 * Loads one progress entry by the "pid" extra and fills the screen when the response arrives.
 * onCreate reads the "attachment" flag before sending the request, because bind checks it later
 * from the response callback. bind sets the text fields and adds one tappable image per picture.
 * It builds the attachment grid only when the flag and the response both allow it.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.AttachmentProgressAdapter;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.Progress;
import com.talsarix.meixin.agent.entity.ProgressModel;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.ProgressResponseHandler;
import com.talsarix.meixin.agent.util.DateUtil;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.PieProgress;

/**
 * One progress entry of a product ("pid"): title, date, text and pictures, and its attachments
 * when the "attachment" extra says it has some; an attachment opens in the download screen.
 */
public class ActProductProgressDetail extends BaseActivity {
	private boolean hasAttachment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_progress_detail);
		titleView.setText("进度详情");
		hasAttachment = getIntent().getBooleanExtra("attachment", false);
		// A missing "pid" extra sends id 0. A null progress leaves the layout as inflated, and
		// errors only toast the code carried by the ApiException.
		apiService.getCrowdfundingProgressById(buildTokenParams(), getIntent().getIntExtra("pid", 0), new ProgressResponseHandler() {
			@Override
			public void handleProgress(Progress progress) {
				if (progress != null) {
					bind(progress);
				}
			}

			@Override
			public void handleError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		});
	}

	private void bind(Progress progress) {
		((TextView) findViewById(R.id.title)).setText(progress.getTitle());
		// Without a finish date the time view keeps whatever the layout gives it. Otherwise
		// DateUtil reformats the ISO timestamp into a date.
		if (!TextUtils.isEmpty(progress.getFinishedAt())) {
			((TextView) findViewById(R.id.time)).setText(DateUtil.formatIsoToDate(progress.getFinishedAt()));
		}
		((TextView) findViewById(R.id.content)).setText(progress.getText());
		LinearLayout picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		if (progress.getPics() != null) {
			for (ProgressModel pic : progress.getPics()) {
				// The URL is final so the click listener can capture it; the picture's stored path
				// becomes a full photo URL both for loading and for ActImageLarge.
				final String url = UrlBuilder.getPhotoUrl(pic.getFileUrl());
				// Inflated with attachToRoot false so the layout params come from picLayout, then
				// added explicitly below; this gives one view per picture, in list order.
				ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_funding_detail_banner, picLayout, false);
				ImageLoader.getInstance().displayImage(url, image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActProductProgressDetail.this, ActImageLarge.class).putExtra("image_url", url));
					}
				});
				picLayout.addView(image);
			}
		}
		// Attachments appear only when the caller flagged them and the response carries a list;
		// otherwise the grid's visibility is left untouched.
		if (hasAttachment && progress.getAttachments() != null) {
			AttachmentProgressAdapter adapter = new AttachmentProgressAdapter(this, new AttachmentProgressAdapter.OnAttachmentClickListener() {
				@Override
				public void onAttachmentClick(ProgressModel attachment, PieProgress view) {
					// The download screen takes an Ebook, so the attachment's file URL, name and
					// thumbnail are copied into its path, legend and cover.
					Ebook ebook = new Ebook();
					ebook.setPath(attachment.getFileUrl());
					ebook.setLegend(attachment.getName());
					ebook.setCover(attachment.getThumbnailUrl());
					startActivity(new Intent(ActProductProgressDetail.this, ActAttachmentDownload.class).putExtra("ebook", ebook));
				}
			});
			adapter.setData(progress.getAttachments());
			GridView grid = (GridView) findViewById(R.id.grid_view);
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(adapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, and the item still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
