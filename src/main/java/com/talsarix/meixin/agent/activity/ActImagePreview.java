/*
 * Lets the user take a photo or pick one from the gallery, previews it with a toggle for sending
 * the original, and hands the chosen image back to the calling screen. onCreate reads the "source"
 * extra: 1, 2 and 3 start the camera (request 257) on first creation, and 4 starts the gallery
 * picker (request 256). onActivityResult loads the image, shows its size and prepares the result
 * intent. The send button then either finishes or, for source 1, forwards to the upload screen.
 * imagePath is kept in the saved state so a camera result still finds its file after the activity
 * is recreated.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.util.CacheDirs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @description 图片预览界面
 */
public class ActImagePreview extends BaseActivity {
	// 加载图片的配置选项
	private DisplayImageOptions displayOptions;
	// 切换原图，压缩图片
	private ToggleButton originalToggle;
	// 预览并加载图片的imageview
	private ImageView imageView;
	/**
	 * Label set to "发送原图(size)" once an image has arrived, showing the file size of the previewed
	 * image.
	 */
	private TextView sizeText;
	/**
	 * Absolute path of the captured or selected file; for the camera it is chosen before launch,
	 * because the camera writes straight to it.
	 */
	private String imagePath;

	// 请求来源，为1、2、3时进入页面后先拍照
	private int source;
	// 是否发送原图，false--不发送，true--发送
	private boolean isOriginal = false;
	// 预览图片的返回结果，发送时带上当前的isOriginal
	private Intent picked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_preview);
		initViews();
		if (getIntent().getExtras() != null) {
			source = getIntent().getIntExtra("source", 0);
			// Restore the camera target path so that a result arriving after recreation still
			// points at the right file.
			if (savedInstanceState != null) {
				imagePath = savedInstanceState.getString("imagePath");
			}
			// The savedInstanceState check keeps the camera from being launched again when the
			// activity is recreated.
			if (savedInstanceState == null
					&& (source == 2 || source == 1 || source == 3)) {
				Intent imageCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The pattern has 17 digits down to milliseconds, so each capture gets a distinct
				// ".jpg" name in the "images" cache folder.
				String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS",
						Locale.getDefault()).format(new Date(System
						.currentTimeMillis())) + ".jpg";
				File out = CacheDirs.getCacheFile(getApplicationContext(),
						"images", fileName);
				imagePath = out.getAbsolutePath();
				imageCapture.putExtra("orientation",
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// With EXTRA_OUTPUT the camera saves the image to this file, which is why
				// imagePath must already be set when request 257 returns.
				imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
				startActivityForResult(imageCapture, 257);
				
			}
			// Gallery mode; the selected paths come back in the "images" extra under request code
			// 256.
			if (source == 4) {// 相册
				startActivityForResult(new Intent(this, ActGallerySelect.class), 256);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void initViews() {

		imageView = (ImageView) findViewById(R.id.image_view);
		sizeText = (TextView) findViewById(R.id.text);

		originalToggle = (ToggleButton) findViewById(R.id.button_toggle);
		// Start unchecked so that isOriginal begins as false for every preview.
		originalToggle.setChecked(false);

		originalToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isOriginal mirrors the toggle and is read each time a result intent is
						// built or sent.
						isOriginal = isChecked;
					}
				});
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		findViewById(R.id.btn_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Branches by source: 2 returns the caller's own intent with the current
						// flag; 1 forwards the caller's extras, including the "images" list added
						// after capture, to the upload screen as request 1; 3 and 4 update the
						// intent that was already passed to setResult and kept in picked.
						if (source == 2) {
							setResult(RESULT_OK, getIntent().putExtra("isOriginal", isOriginal));
							finish();
						} else if (source == 1) {
							Intent uploadIntent = new Intent(
									ActImagePreview.this,
									ActHouseGalleryCreate.class);
							uploadIntent.putExtras(getIntent().getExtras());
							startActivityForResult(uploadIntent, 1);
						} else if (source == 3) {
							picked.putExtra("isOriginal", isOriginal);
							finish();
						} else if (source == 4) {
							picked.putExtra("isOriginal", isOriginal);
							finish();
						}
					}
				});

		// 初始化图片加载配置选项
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_image)
				.showImageForEmptyUri(R.drawable.ic_default_image)
				.showImageOnFail(R.drawable.ic_default_image)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with no data, so callers have to accept a null intent.
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result code, such as a cancelled camera, goes to the final branch and closes
		// the preview.
		if (resultCode == RESULT_OK) {
			if (requestCode == 256
					&& intent != null) {// 相册
				ArrayList<String> selectedPaths = intent
						.getStringArrayListExtra("images");
				// A single selection is previewed here; any other count, including zero, is
				// returned to the caller at once.
				if (selectedPaths.size() == 1) {
					originalToggle.setChecked(false);
					imagePath = selectedPaths.get(0);
					System.out.println("gallery image Path----->" + imagePath);
					ImageLoader.getInstance().displayImage("file://" + imagePath,
							imageView, displayOptions);
					// File.length() gives 0 for a missing file, so the label then shows a zero
					// size instead of failing.
					sizeText.setText("发送原图("
							+ CacheDirs.formatFileSize(new File(imagePath)
									.length()) + ")");
					intent.putExtra("isOriginal", isOriginal);
					// The result is set now and remembered in picked, so pressing send only has to
					// refresh the "isOriginal" flag.
					setResult(RESULT_OK, picked = intent);
				} else {
					intent.putExtra("isOriginal", isOriginal);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == 257) {// 照像

				System.out.println("camera image path------>" + imagePath);
				// All three camera branches display the image in the same way; they differ only in
				// what they put in the result.
				if (source == 2) {
					originalToggle.setChecked(false);
					ImageLoader.getInstance().displayImage("file://" + imagePath,
							imageView, displayOptions);
					sizeText.setText("发送原图("
							+ CacheDirs.formatFileSize(new File(imagePath)
									.length()) + ")");
					// Source 2 adds "path" to the launching intent and returns it; the send button
					// later overwrites "isOriginal" with the toggle's current value.
					setResult(RESULT_OK, getIntent().putExtra("path", imagePath)
							.putExtra("isOriginal", isOriginal));
				} else if (source == 1) {
					originalToggle.setChecked(false);
					ImageLoader.getInstance().displayImage("file://" + imagePath,
							imageView, displayOptions);
					sizeText.setText("发送原图("
							+ CacheDirs.formatFileSize(new File(imagePath)
									.length()) + ")");

					// Source 1 does not set a result here; it wraps the single path in an "images"
					// list so the send button can forward it to the upload screen.
					ArrayList<String> listPath = new ArrayList<String>();
					listPath.add(imagePath);
					getIntent().putExtra("images", listPath).putExtra(
							"isOriginal", isOriginal);
				} else if (source == 3) {
					originalToggle.setChecked(false);
					ImageLoader.getInstance().displayImage("file://" + imagePath,
							imageView, displayOptions);
					sizeText.setText("发送原图("
							+ CacheDirs.formatFileSize(new File(imagePath)
									.length()) + ")");
					// Source 3 builds a fresh intent carrying "image" and uses it only as result
					// data.
					Intent intent2 = new Intent(ActImagePreview.this,
							ActMessageList.class);
					intent2.putExtra("image", imagePath);
					intent2.putExtra("isOriginal", isOriginal);
					setResult(RESULT_OK, picked = intent2);
				} else {
					System.out.println("unknow source");
				}
			} else if (requestCode == 1 && intent != null) {// 上传图片进入相册
				intent.putExtra("isOriginal", isOriginal);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				System.out.println("unknow requestCode");
			}
		} else {
			System.out.println("unknow resultCode");
			finish();
		}

	}

}
