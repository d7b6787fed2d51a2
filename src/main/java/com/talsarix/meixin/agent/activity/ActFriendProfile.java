package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.UserResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * A friend's profile (extra "id"): shown from the local friend table at once and refreshed from
 * the server. The alias, the mute switch and the delete button change the friendship on the
 * server and then in the friend table; the buttons open the chat and its pictures.
 */
public class ActFriendProfile extends BaseActivity {

    private int friendId;
    private User friend;
    private FriendDao friendDao;

    private ImageView headerView;
    private TextView nameView;
    private TextView nicknameView;
    private TextView aliasView;
    private CheckBox pushSwitch;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_profile);
        friendDao = new FriendDao(database);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        headerView = (ImageView) findViewById(R.id.header);
        nameView = (TextView) findViewById(R.id.name);
        nicknameView = (TextView) findViewById(R.id.nickname);
        aliasView = (TextView) findViewById(R.id.alias);
        pushSwitch = (CheckBox) findViewById(R.id.push_switch);
        initActions();

        friendId = getIntent().getIntExtra("id", 0);
        friend = friendDao.getFriend(friendId);
        if (friend != null) {
            bindFriend();
        }
        RequestParams params = buildTokenParams();
        params.put("user_id", friendId);
        apiService.getFriendProfile(params, new UserResponseHandler() {
            @Override
            public void handleUser(User user) {
                friend = user;
                saveFriend();
                bindFriend();
            }

            @Override
            public void handleError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        });
    }

    private void bindFriend() {
        imageLoader.displayImage(friend.getAvatar(), headerView, displayOptions);
        nameView.setText(friend.getDisplayName());
        nicknameView.setText(getString(R.string.nickname) + ":" + friend.getNickName());
        aliasView.setText(friend.getAlias());
        pushSwitch.setChecked(!friend.canPushMessageFlag());
    }

    private void saveFriend() {
        if (friendDao.getFriend(friend.getUserId()) != null) {
            friendDao.updateFriend(friend);
        } else if (friend.isFriend()) {
            friendDao.insertFriend(friend);
        }
    }

    private void initActions() {
        findViewById(R.id.alias_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = LayoutInflater.from(ActFriendProfile.this).inflate(R.layout.alert_dialog, null);
                ((EditText) dialogView.findViewById(R.id.edit_text)).setText(aliasView.getText());
                new AlertDialog.Builder(ActFriendProfile.this).setTitle(R.string.set_alias).setView(dialogView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String alias = ((EditText) dialogView.findViewById(R.id.edit_text)).getText().toString().trim();
                                RequestParams params = buildTokenParams();
                                params.put("friend_id", friendId);
                                params.put("alias", alias);
                                apiService.postSetFriendAlias(params, new ChangeHandler() {
                                    @Override
                                    void onChanged() {
                                        friend.setAlias(alias);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
            }
        });

        pushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean canPush = !pushSwitch.isChecked();
                RequestParams params = buildTokenParams();
                params.put("friend_id", friendId);
                params.put("can_push_message", canPush ? 1 : 0);
                apiService.postFriendPushMessage(params, new ChangeHandler() {
                    @Override
                    void onChanged() {
                        friend.setCanPushMessage(canPush);
                    }
                });
            }
        });

        findViewById(R.id.pictures_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActFriendProfile.this, ActMsgListImages.class).putExtra("friend_id", friendId));
            }
        });

        ((Button) findViewById(R.id.btn_send_msg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActFriendProfile.this, ActMessageList.class)
                        .putExtra("receiver_id", friendId)
                        .putExtra("receiver_name", friend != null ? friend.getDisplayName() : null));
                finish();
            }
        });

        ((Button) findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ActFriendProfile.this).setTitle(R.string.delete_friend)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = buildTokenParams();
                                params.put("friend_id", friendId);
                                apiService.postDeleteFriend(params, new FriendRequestHandler() {
                                    @Override
                                    public void onResult(CodeMessage codeMessage) {
                                        friendDao.deleteFriend(friendId);
                                        ToastHelper.showToast(getApplicationContext(), codeMessage.getCode());
                                        finish();
                                    }

                                    @Override
                                    public void onError(ApiException e) {
                                        ToastHelper.showToast(getApplicationContext(), e.getCode());
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
            }
        });
    }

    /**
     * A change that, once the server accepts it, is written to the friend table and shown; a
     * refused change shows the server's code and the screen keeps the stored state.
     */
    private abstract class ChangeHandler extends FriendRequestHandler {
        abstract void onChanged();

        @Override
        public void onResult(CodeMessage codeMessage) {
            if (friend != null) {
                onChanged();
                saveFriend();
                bindFriend();
            }
        }

        @Override
        public void onError(ApiException e) {
            ToastHelper.showToast(getApplicationContext(), e.getCode());
            if (friend != null) {
                bindFriend();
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
}
