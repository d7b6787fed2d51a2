/*
 * Settings screen for the signed-in user. It shows and changes whether follow requests need
 * confirmation, clears cached media and packages, shows the installed version name and asks the
 * server whether a newer version exists. The confirmation flag is read from prefs through
 * UserPrefs at start, sent to the server when changed, and written back to prefs only after the
 * server answers with a result. The verify request and the cache-clearing task share one lazily
 * created progress dialog. Resume and pause are reported to the Umeng analytics agent.
 */
package com.talsarix.meixin.agent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.entity.Version;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.AppVersionHandler;
import com.talsarix.meixin.agent.util.ApiLevelUtil;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Silences lint about newer platform APIs used here, such as Notification.Builder; the notify step
 * picks build() or getNotification() by API level at run time.
 */
@SuppressLint("NewApi")
public class ActSetting extends BaseActivity {
	/**
	 * Cached copy of the stored user, read again from prefs whenever the verify setting succeeds.
	 */
	private User user;
	
	private TextView rightText;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		
		initViews();
	}
	
	private void initViews() {
		user = UserPrefs.getUser(prefs);
		rightText = (TextView) findViewById(R.id.right);
		// The label reflects the saved needConfirm flag, not a value fetched from the server.
		if (user.isNeedConfirm()) {
			rightText.setText(getResources().getString(R.string.need));
		} else {
			rightText.setText(getResources().getString(R.string.noneed));
		}
		
		findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActSetting.this).setTitle(R.string.add_friends_right_selelct)
					.setItems(R.array.item_add_friends_right_selecter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						RequestParams params = buildTokenParams();
						// Item 0 of the selector array turns verification on (sends 1) and item 1
						// turns it off (sends 0); any other index sends nothing. The same value
						// goes to the handler so it can store it on success.
						if (which == 0) {
							params.put("verify_when_follow", 1);
							apiService.setFollowVerify(params, createVerifyHandler(1));
						} else if (which == 1) {
							params.put("verify_when_follow", 0);
							apiService.setFollowVerify(params, createVerifyHandler(0));
						}
					}
				}).create().show();
			}
		});
		
		findViewById(R.id.clear_cache_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ActSetting.this).setMessage("清空缓存的图片和音频文件以及安装包，确定清空？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The image loader's memory and disk caches are cleared here on the UI
						// thread, before the background task deletes the other cache directories.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
						new ClearCacheTask().execute();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
		
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getVersionName(this));
		
		findViewById(R.id.check_update_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the app params go with the version check; no token is added.
				apiService.checkVersion(buildAppParams(), createUpdateCallback());
			}
		});
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
        		finish();
        		
        		break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private FriendRequestHandler createVerifyHandler(final int verify) {
        return new FriendRequestHandler() {

            @Override
            public void onResult(CodeMessage data) {
            	ToastHelper.showToast(getApplicationContext(), data.getCode());
            	// Reloads the user from prefs, changes only needConfirm and saves it back, so the
            	// other stored fields stay as prefs holds them. The label is then redrawn from the
            	// saved flag.
            	user = UserPrefs.getUser(prefs);
            	user.setNeedConfirm(verify == 1);
            	UserPrefs.saveUser(prefs, user);
            	if (user.isNeedConfirm()) {
        			rightText.setText(getResources().getString(R.string.need));
        		} else {
        			rightText.setText(getResources().getString(R.string.noneed));
        		}
            }

            @Override
            public void onError(ApiException data) {
                ToastHelper.showToast(getApplicationContext(), data.getCode());

            }

			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
			}
        };
    }
	
	private AppVersionHandler createUpdateCallback() {
        return new AppVersionHandler() {

			@Override
			public void onResult(Version data) {
				// The server version string must parse as an int, and it is compared with the
				// installed versionCode. For example, server "12" against installed 11 posts a
				// notification, while "11" shows the up-to-date toast.
				if (Integer.parseInt(data.getVersion()) > getVersionCode(ActSetting.this)) {
					Intent intent = null;
					Uri uri = Uri.parse(data.getDownloadUrl());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					// The notification opens the download URL in whichever app handles
					// ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is set because the start comes from the
					// notification rather than from within this activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code R.string.app_name with FLAG_UPDATE_CURRENT reuses one pending
					// intent and replaces its extras with the latest intent's.
					PendingIntent pendingIntent = PendingIntent.getActivity(
						ActSetting.this,
						R.string.app_name,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
					Notification.Builder builder = new Notification.Builder(ActSetting.this)
						.setTicker("示例应用又有更新啦!")
						.setContentTitle("又有新版本了")
						.setContentText(data.getNewFeatures() + "")
						.setSmallIcon(R.drawable.ic_stat_notify_msg)
						.setWhen(System.currentTimeMillis())
						.setLargeIcon(BitmapFactory.decodeResource(ActSetting.this.getResources(), R.drawable.ic_launcher))
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);
	
					NotificationManager manager = (NotificationManager) ActSetting.this.getSystemService(Context.NOTIFICATION_SERVICE);
					if (ApiLevelUtil.isJellyBeanOrLater()) {
						// The fixed id R.string.desc means a later check replaces the earlier
						// update notification instead of adding another.
						manager.notify(R.string.desc, builder.build());
					} else {
						manager.notify(R.string.desc, builder.getNotification());
					}
				} else {
					Toast.makeText(ActSetting.this, "您当前版本已经是最新的了", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(ApiException data) {
				ToastHelper.showToast(ActSetting.this, data.getCode());
			}

			@Override
			public void onFinish() {
				
			}
        };
    }
	
	@Override
	protected String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The package queried is the app's own; if the lookup still fails, the checked
			// exception is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	protected int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected ProgressDialog showProgressDialog() {
		// Created once and reused, so repeated requests show the same dialog rather than stacking
		// new ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}

		progressDialog.show();
		return progressDialog;
	}

	protected void dismissProgressDialog() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached, for example after the activity has gone; that case is ignored.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}
	
	private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Each of the three cache subdirectories is deleted whole if it exists. deleteQuietly
			// swallows failures, so a partly deleted directory is not reported.
			String path = CacheDirs.getCachePath(ActSetting.this, "records");
			if (new File(path).exists()) {
				org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
			}
			
			String path1 = CacheDirs.getCachePath(ActSetting.this, "apks");
			if (new File(path1).exists()) {
				org.apache.commons.io.FileUtils.deleteQuietly(new File(path1));
			}
			
			String path2 = CacheDirs.getCachePath(ActSetting.this, "attachments");
			if (new File(path2).exists()) {
				org.apache.commons.io.FileUtils.deleteQuietly(new File(path2));
			}
			
			// Returns true unconditionally, so the cleared toast shows even if a delete failed.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean cleared) {
			dismissProgressDialog();
			if (cleared) {
				Toast.makeText(ActSetting.this, "缓存已清空", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
