/*
 * Shows one saved collection item: the creator's avatar and name, the creation day, and a body
 * chosen by the item's type, with voice playback and deletion. Creator details come from the
 * friend cache, then the group member cache, or from the saved user when the creator id equals
 * sessionState. One MediaPlayer serves all playback: onResume builds a fresh one, playAudio feeds
 * it, onPause resets it and stops the icon animation, and onDestroy releases it. A daemon Timer
 * drives the voice icon frames through animFrame while audio plays. Deleting posts the item id and
 * finishes the activity when the server answers with a result.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.entity.Collection;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ActCollectionDetail extends BaseActivity {

	private ImageView headerView;
	private TextView nameView;
	private ImageButton voiceButton;
	private TextView descriptionView;
	private TextView timeView;
	private Button deleteButton;
	private Collection collection;
	private ImageView mediaImageView;
	private Button mediaVoiceButton;
	private TextView mediaTextView;
	private LinearLayout mediaLayout;

	private FriendDao localCache;
	private GroupMemberDao remoteCache;

	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions imageOptions;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collection_detail);

		// Both option sets show the placeholder while loading, for an empty URI and on failure.
		// They cache in memory and on disk, and decode to RGB_565, which uses two bytes per pixel
		// instead of four.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_f_avatar)
				.showImageForEmptyUri(R.drawable.default_f_avatar).showImageOnFail(R.drawable.default_f_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_image)
				.showImageForEmptyUri(R.drawable.ic_default_image).showImageOnFail(R.drawable.ic_default_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		localCache = new FriendDao(database);
		remoteCache = new GroupMemberDao(database);

		// Without extras nothing is bound and the screen keeps its layout defaults. With extras,
		// the "collection" entry must be present, since bindViews reads it without a null check.
		if (getIntent().getExtras() != null) {
			collection = (Collection) getIntent().getExtras().get("collection");
			bindViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMediaPlayer();
	}

	private void bindViews() {
		headerView = (ImageView)findViewById(R.id.header);
		nameView = (TextView)findViewById(R.id.name);
		// Lookup order is the friend cache first, then the group member cache. When neither has a
		// value, the header and name keep what the layout shows.
		if (collection.getCreatorId() != sessionState) {
			if (localCache.getFriendAvatar(collection.getCreatorId()) != null) {
				ImageLoader.getInstance().displayImage(localCache.getFriendAvatar(collection.getCreatorId()), headerView, avatarOptions);
			} else if (remoteCache.getMemberAvatar(collection.getCreatorId()) != null) {
				ImageLoader.getInstance().displayImage(remoteCache.getMemberAvatar(collection.getCreatorId()), headerView, avatarOptions);
			}
			if (localCache.getFriendName(collection.getCreatorId()) != null) {
				nameView.setText(localCache.getFriendName(collection.getCreatorId()));
			} else if (remoteCache.getMemberName(collection.getCreatorId()) != null) {
				nameView.setText(remoteCache.getMemberName(collection.getCreatorId()));
			}
		} else {
			User user = UserPrefs.getUser(prefs);
			ImageLoader.getInstance().displayImage(user.getAvatar(), headerView, avatarOptions);
			nameView.setText(user.getRegisterName());
		}
		descriptionView = (TextView)findViewById(R.id.text);
		timeView = (TextView)findViewById(R.id.time);
		deleteButton = (Button)findViewById(R.id.delete_btn);
		voiceButton = (ImageButton)findViewById(R.id.voice_btn);
		mediaLayout = (LinearLayout)findViewById(R.id.media_layout);
		mediaVoiceButton = (Button)findViewById(R.id.media_voice);
		mediaTextView = (TextView)findViewById(R.id.media_text);
		mediaImageView = (ImageView)findViewById(R.id.media_image);

		// Same creator lookup as above, now run after all the other views are found.
		if (collection.getCreatorId() != sessionState) {
			if (localCache.getFriendAvatar(collection.getCreatorId()) != null) {
				ImageLoader.getInstance().displayImage(localCache.getFriendAvatar(collection.getCreatorId()), headerView, avatarOptions);
			} else if (remoteCache.getMemberAvatar(collection.getCreatorId()) != null) {
				ImageLoader.getInstance().displayImage(remoteCache.getMemberAvatar(collection.getCreatorId()), headerView, avatarOptions);
			}
			if (localCache.getFriendName(collection.getCreatorId()) != null) {
				nameView.setText(localCache.getFriendName(collection.getCreatorId()));
			} else if (remoteCache.getMemberName(collection.getCreatorId()) != null) {
				nameView.setText(remoteCache.getMemberName(collection.getCreatorId()));
			}
		} else {
			User user = UserPrefs.getUser(prefs);
			ImageLoader.getInstance().displayImage(user.getAvatar(), headerView, avatarOptions);
			nameView.setText(user.getRegisterName());
		}

		// Type 1 is plain text: only the description shows, and it is hidden when the text is
		// empty.
		if (collection.getType() == 1) {
			if (!TextUtils.isEmpty(collection.getText())) {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(collection.getText());
			} else {
				descriptionView.setVisibility(View.GONE);
			}
			voiceButton.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.GONE);
		} else if (collection.getType() == 3) {
			if (!TextUtils.isEmpty(collection.getAudio())) {
				voiceButton.setVisibility(View.VISIBLE);
			} else {
				voiceButton.setVisibility(View.GONE);
			}
			descriptionView.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.GONE);
			voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					try {
						// The cache name is the last segment of the URL's path, so a URL ending in
						// /voice/abc.amr maps to abc.amr under the records cache directory.
						String filename = new File(new URL(collection.getAudio()).getFile()).getName();
						final File audio = CacheDirs.getCacheFile(ActCollectionDetail.this, "records", filename);
						// The button toggles. When the player exists and is idle, it starts
						// animation and playback. Otherwise, including when the player is null, it
						// stops the animation, resets the icon and stops playback.
						if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
							// cycles the voice icon while the audio plays
							createTimer().schedule(new TimerTask() {
								                       @Override
								                       public void run() {
									                       // animFrame cycles 0, 1, 2, 0. Starting from 0 the
									                       // ticks show frames 1, 2, 0, so the icon steps
									                       // through l_2, l_1, l_3 every 500 ms after a 100 ms
									                       // delay.
									                       if (animFrame < 2) {
										                       animFrame++;
									                       } else {
										                       animFrame = 0;
									                       }
									                       // The timer runs on its own thread, so the icon
									                       // change is posted to the UI thread.
									                       runOnUiThread(new Runnable() {
										                       @Override
										                       public void run() {
											                       updateVoiceIcon(view, animFrame);
										                       }
									                       });
								                       }
							                       }, 100, 500
							);
							// An uncached clip streams from its URL while a download runs at the
							// same time. Once the file exists, later taps play the local path,
							// which playAudio prepares synchronously because it contains no
							// "http".
							if (!audio.exists()) {
								playAudio(collection.getAudio());
								downloadAudio(collection.getAudio());
							} else {
								playAudio(audio.getAbsolutePath());
							}
						} else {
							if (animTimer != null) {
								animTimer.cancel();
								updateVoiceIcon(view, 0);
							}
							stopPlayback();
						}
					} catch (Exception e) {
						e.printStackTrace();
						stopVoiceAnim();
						Toast.makeText(ActCollectionDetail.this, "播放失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (collection.getType() == 4) {
			descriptionView.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(collection.getText())) {
				mediaTextView.setVisibility(View.VISIBLE);
				mediaTextView.setText(collection.getText());
			} else {
				mediaTextView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(collection.getThumbImage(), mediaImageView, imageOptions);

			mediaVoiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						playAudio(collection.getAudio());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mediaImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The large-image screen gets both the large URL and the source image URL.
					startActivity(new Intent(ActCollectionDetail.this, ActImageLarge.class)
							              .putExtra("image_url", collection.getLargeImage())
							              .putExtra("small_image", collection.getSourceImage()));
				}
			});
		}

		// Keeps the first ten characters of the creation time, such as the year-month-day part of
		// a timestamp. A shorter string throws StringIndexOutOfBoundsException.
		timeView.setText(collection.getCreateAt().substring(0, 10));
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActCollectionDetail.this)
						.setTitle("确定删除？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete request is the token params plus collection_id.
								// createCallback closes the screen on a result and stays open on
								// an error.
								RequestParams params = buildTokenParams();
								params.put("collection_id", collection.getId());
								apiService.postDeleteCollection(params, createCallback());
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
		});
	}

	/**
	 * Starts a FileDownloadTask only when no cached file with the URL's file name exists. A
	 * malformed URL is printed and skipped.
	 */
	private void downloadAudio(String url) {
		try {
			String filename = new File(new URL(url).getFile()).getName();
			File audio = CacheDirs.getCacheFile(this, "records", filename);
			if (!audio.exists()) {
				FileDownloadTask download = new FileDownloadTask(ActCollectionDetail.this, url);
				download.execute();
			} else {
				System.out.println("audio file exists!");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Frame 0 and any unexpected value show the l_3 icon, frame 1 shows l_2 and frame 2 shows l_1.
	 * The view must be an ImageButton or the cast throws.
	 */
	private void updateVoiceIcon(View view, int frame) {
		switch (frame) {
			case 0: {
				((ImageButton)view).setImageResource(R.drawable.ico_voice_l_3);
			}
				break;
			case 1: {
				((ImageButton)view).setImageDrawable(getResources().getDrawable(R.drawable.ico_voice_l_2));
			}
				break;
			case 2: {
				((ImageButton)view).setImageDrawable(getResources().getDrawable(R.drawable.ico_voice_l_1));
			}
				break;
			default: {
				((ImageButton)view).setImageDrawable(getResources().getDrawable(R.drawable.ico_voice_l_3));
			}
				break;
		}
	}

	/**
	 * At most one animation timer is held. createTimer and stopVoiceAnim each cancel the current
	 * one before it is dropped.
	 */
	private Timer animTimer;
	private Timer createTimer() {
		// A daemon timer. Any previous timer is cancelled before the field is replaced.
		if (animTimer != null) {
			animTimer.cancel();
		}
		animTimer = new Timer(true);
		return animTimer;
	}

	/**
	 * Cancels and clears the timer, then sets the voice button back to frame 0. The error,
	 * completion, pause and click-failure paths all call it.
	 */
	private void stopVoiceAnim() {
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
		if (voiceButton != null) {
			updateVoiceIcon(voiceButton, 0);
		}
	}

	/**
	 * Written by the timer thread and read in the posted UI runnable. The timer keeps it within 0
	 * to 2.
	 */
	int animFrame = 0;

	private MediaPlayer mediaPlayer;
	/**
	 * A player left from an earlier resume is reset and released first. Each onResume therefore
	 * starts with a fresh player, while onPause only resets it.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		// A remote source is prepared off the UI thread and starts here; a failure shows as before.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopVoiceAnim();
				Toast.makeText(ActCollectionDetail.this, "播放失败", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so the completion listener is not
				// called afterwards.
				return true;
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After the clip ends, the animation stops and a bundled completion sound plays on
				// a second player, which releases itself when that sound finishes.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				stopVoiceAnim();
				try {
					AssetFileDescriptor afd = getAssets().openFd("sound/play_completed.mp3");
					MediaPlayer player = new MediaPlayer();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer done) {
							done.release();
						}
					});
					try {
						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						// The asset descriptor is closed once the data source is set, even if
						// setting it fails.
						afd.close();
					}
					player.prepare();
					player.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Needs mediaPlayer to be non-null; onResume creates it. reset returns the player to idle so a
	 * new data source can be set. A remote URL is prepared asynchronously, so buffering doesn't
	 * block the UI thread; the prepared listener starts it.
	 */
	private void playAudio(String url) throws Exception {
		mediaPlayer.reset();

		if (url.contains("http")) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} else {
			mediaPlayer.setDataSource(url);
			// A local file is prepared on the calling thread and starts right away.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}

		mediaPlayer.setLooping(false);
	}

	private void stopPlayback() {
		// reset also cancels a remote source that is still buffering
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any sound and animation. The player itself survives until the
		// next onResume replaces it or onDestroy releases it.
		stopPlayback();
		stopVoiceAnim();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private FriendRequestHandler createCallback() {
		return new FriendRequestHandler() {
			@Override
			public void onResult(CodeMessage result) {
				// The server's message is shown in both cases; only a result closes the screen.
				Toast.makeText(ActCollectionDetail.this.getBaseContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(ApiException error) {
				Toast.makeText(ActCollectionDetail.this.getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		};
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
		}
		return super.onOptionsItemSelected(item);
	}
}
