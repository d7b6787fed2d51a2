/*
 * Edits the signed-in user's profile on the server and keeps the local copy in step. Every
 * successful change ends in updateUser: a field edit through modify, a phone or email bind through
 * submit, or an avatar upload through UploadTask. updateUser stores the returned user in prefs,
 * redraws through showUser and sets RESULT_OK. The user field, loaded from prefs at the end of
 * onCreate, is shared by all of these paths. bindKey and bindTarget derive from it which contact
 * is being bound. Network calls show the shared progress dialog while they run.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.UserResponseHandler;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.ToastHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料：修改昵称、性别、个性签名和头像，绑定手机号或邮箱。改动后以 RESULT_OK 返回“我的”页面（请求码 1211）。
 */
public class ActUserProfile extends BaseActivity {
	/**
	 * Request code for the image picker; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_IMAGE = 1;

	/**
	 * Loaded from prefs in onCreate and replaced by each successful server response; the click
	 * handlers and showUser read it.
	 */
	private User user;
	private ImageView avatarView;
	private TextView nicknameText, sexText, signText, mobileText, emailText;
	private EditText bindTargetEdit, captchaEdit;
	private Spinner countrySpinner;
	private ProgressDialog progressDialog;
	/**
	 * Shows the same default avatar while loading, for an empty URL and on failure; images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_f_avatar).showImageForEmptyUri(R.drawable.default_f_avatar)
			.showImageOnFail(R.drawable.default_f_avatar).cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_profile);
		avatarView = (ImageView) findViewById(R.id.avatar);
		nicknameText = (TextView) findViewById(R.id.nickname_tv);
		sexText = (TextView) findViewById(R.id.sex_tv);
		signText = (TextView) findViewById(R.id.sign_tv);
		mobileText = (TextView) findViewById(R.id.mobile_tv);
		emailText = (TextView) findViewById(R.id.email_tv);
		bindTargetEdit = (EditText) findViewById(R.id.bind_target);
		captchaEdit = (EditText) findViewById(R.id.captcha);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(this,
				R.array.item_login_country, R.layout.item_spinner_country);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);

		findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any app that returns image content can answer. The chosen Uri comes back in
				// onActivityResult.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
			}
		});
		findViewById(R.id.nickname_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a dialog prefilled with the current value. OK sends the trimmed text under
				// this key through modify.
				showEditDialog("nick_name", R.string.nickname_hint, user.getNickName());
			}
		});
		findViewById(R.id.sign_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog("sign", R.string.sign_hint, user.getSign());
			}
		});
		findViewById(R.id.sex_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActUserProfile.this).setItems(R.array.item_sex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 1 女，2 男（“我的”页面以 2 显示男性图标）
						modify("sex", String.valueOf(which + 1));
					}
				}).show();
			}
		});
		findViewById(R.id.send_captcha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A code is requested only once something has been typed. bindKey and bindTarget
				// decide whether it goes as a mobile number with a country code or as an email.
				if (TextUtils.isEmpty(bindTargetEdit.getText())) {
					bindTargetEdit.setError(getResources().getString(R.string.uname_error));
					return;
				}
				RequestParams params = new RequestParams();
				params.put(bindKey(), bindTarget());
				// Unlike the bind request, this request carries no token; the usage is always
				// "REGISTER".
				params.put("usage", "REGISTER");
				apiService.requestSecurityCode(params, new FriendRequestHandler() {
					@Override
					public void onResult(CodeMessage result) {
						// On success only the focus moves to the captcha field, ready for the code
						// the user receives.
						captchaEdit.requestFocus();
					}

					@Override
					public void onError(ApiException e) {
						ToastHelper.showToast(getApplicationContext(), e.getCode());
					}
				});
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be filled. The first empty one gets the error, and nothing is
				// sent.
				if (TextUtils.isEmpty(bindTargetEdit.getText())) {
					bindTargetEdit.setError(getResources().getString(R.string.uname_error));
				} else if (TextUtils.isEmpty(captchaEdit.getText())) {
					captchaEdit.setError(getResources().getString(R.string.code_error));
				} else {
					RequestParams params = buildTokenParams();
					params.put(bindKey(), bindTarget());
					params.put("security_code", captchaEdit.getText().toString());
					// Uses the same callback as field edits, so a successful bind also saves the
					// user and returns RESULT_OK.
					apiService.postBindUser(params, createUserCallback());
				}
			}
		});
		user = UserPrefs.getUser(prefs);
		showUser();
	}

	private void showUser() {
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, displayOptions);
		nicknameText.setText(user.getNickName());
		// Gender 2 shows male, 1 shows female, and any other value shows an empty label.
		sexText.setText(user.getGender() == 2 ? "男" : user.getGender() == 1 ? "女" : "");
		signText.setText(user.getSign());
		mobileText.setText(user.getMobile());
		emailText.setText(user.getEmail());
		// 手机号与邮箱中缺哪个就绑定哪个，都有时不再显示绑定栏
		boolean bindMobile = TextUtils.isEmpty(user.getMobile());
		// The title, country spinner and hint follow bindMobile. With a mobile but no email, the
		// bar asks for an email without a country code.
		findViewById(R.id.bind_layout).setVisibility(bindMobile || TextUtils.isEmpty(user.getEmail()) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.bind_title)).setText(bindMobile ? R.string.bind_mobile : R.string.bind_email);
		countrySpinner.setVisibility(bindMobile ? View.VISIBLE : View.GONE);
		bindTargetEdit.setHint(bindMobile ? R.string.input_mobile : R.string.input_email);
	}

	private String bindKey() {
		// The mobile is bound first: while it is empty the key is "mobile", otherwise "email",
		// which matches what showUser displays.
		return TextUtils.isEmpty(user.getMobile()) ? "mobile" : "email";
	}

	private String bindTarget() {
		String target = bindTargetEdit.getText().toString();
		if (!TextUtils.isEmpty(user.getMobile())) {
			return target;
		}
		// Spinner positions 0, 1 and 2 pick these three code strings in this order, so the
		// spinner's array must list its countries the same way. For example, position 1 with input
		// 12345 gives the item_code_us string, a space, then 12345.
		int[] codes = {R.string.item_code_cn, R.string.item_code_us, R.string.item_code_au};
		return getResources().getString(codes[countrySpinner.getSelectedItemPosition()]) + " " + target;
	}

	private void showEditDialog(final String key, int hint, String value) {
		final EditText edit = new EditText(this);
		edit.setHint(hint);
		edit.setText(value);
		new AlertDialog.Builder(this).setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed text is sent even when it is empty; cancel sends nothing.
						modify(key, edit.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void modify(String key, String value) {
		RequestParams params = buildTokenParams();
		params.put(key, value);
		// Each profile field goes out as one key next to the token. The response user replaces the
		// local one through createUserCallback.
		apiService.setFollowVerify(params, createUserCallback());
	}

	/**
	 * Shared by field edits and binding. The dialog opens on start and closes on finish whatever
	 * the outcome, and only a returned user reaches updateUser.
	 */
	private UserResponseHandler createUserCallback() {
		return new UserResponseHandler() {
			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void handleUser(User result) {
				// The returned user replaces the stored one as a whole, so the locally held
				// password is copied onto it first to keep it in prefs.
				result.setPassword(user.getPassword());
				updateUser(result);
			}

			@Override
			public void handleError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
			}
		};
	}

	private void updateUser(User result) {
		user = result;
		UserPrefs.saveUser(prefs, user);
		showUser();
		// Set after every successful change, so the screen that started this one sees RESULT_OK.
		setResult(RESULT_OK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a Uri, does nothing.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			new UploadTask().execute(data.getData());
		}
	}

	/**
	 * 把选中的图片复制到缓存目录后上传为头像。
	 */
	private class UploadTask extends AsyncTask<Uri, Void, String> {
		/**
		 * Holds the failure from the background thread so that onPostExecute can choose the toast
		 * code.
		 */
		private Exception exception;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Uri... uris) {
			try {
				// The picked content is copied to a fixed cache file, overwritten by each upload,
				// because the upload takes a File rather than a content Uri.
				File file = CacheDirs.getCacheFile(getApplicationContext(), "images", "header.jpg");
				FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(uris[0]), file);
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", UserPrefs.getToken(prefs));
				Map<String, File> files = new HashMap<String, File>();
				files.put("header_image", file);
				// Runs on the background thread and returns the new avatar URL. Any exception,
				// whether from the API or from I/O, becomes a null result.
				return apiService.uploadHeaderImage(params, files);
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			dismissProgressDialog();
			if (url != null) {
				user.setAvatar(url);
				updateUser(user);
			} else {
				// API failures show their own code. Any other failure, or a null URL without an
				// exception, shows -1001.
				ToastHelper.showToast(getApplicationContext(),
						exception instanceof ApiException ? ((ApiException) exception).getCode() : -1001);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	protected void showProgressDialog() {
		// Created once and reused by every request and upload; the user may cancel it with back.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Dismissing a dialog whose window is already gone can throw IllegalArgumentException,
		// which is swallowed here.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}
}
