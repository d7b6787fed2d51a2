/*
 * Shows another user's profile and lets the viewer call, email, message or add them as a friend.
 * The data arrives either as a ready User in the "user" extra or, failing that, as an "id" extra
 * used to fetch the profile through getFriendProfile. Both paths end in bindUser, the only method
 * that writes user data into the views. userId is set on both paths and is the value the
 * add-friend requests send. The add-friend result decides whether ActFriendProfile opens, and the
 * screen finishes after any result.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.UserResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class ActPersonProfile extends BaseActivity {
    private int userId;
    private User user;

    private ImageView headerView;
    private TextView nameView;
    private TextView registerNameView;
    private TextView nicknameView;
    private TextView mobileView;
    private TextView emailView;
    private TextView signView;

    private Button sendMsgButton;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private LinearLayout mobileLayout;
    private LinearLayout emailLayout;
    private LinearLayout signLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_person_profile);

        imageLoader = ImageLoader.getInstance();
        // Avatar options: default_f_avatar covers loading, an empty url and failure, and images
        // are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The view fields must exist before bindUser runs, on either the extra or the network
        // path.
        initViews();

        if (getIntent().getExtras() != null) {
            // A User passed directly is bound at once, and no request is made.
            user = (User) getIntent().getExtras().get("user");
            if (user != null) {
                userId = user.getUserId();
                bindUser(user);
            } else {
                // Fallback when no User object was passed: getInt gives 0 for a missing "id", and
                // 0 sends no request, leaving the profile blank.
                userId = getIntent().getExtras().getInt("id");
                if (userId != 0) {
                    RequestParams params = buildTokenParams();
                    // The profile request is the token params plus "user_id".
                    params.put("user_id", userId);
                    apiService.getFriendProfile(params, createUserCallback());
                }
            }
        }
    }

    private void initViews() {
        headerView = (ImageView) findViewById(R.id.header);
        nameView = (TextView) findViewById(R.id.name);

        registerNameView = (TextView) findViewById(R.id.register_name);

        nicknameView = (TextView) findViewById(R.id.nickname);

        sendMsgButton = (Button) findViewById(R.id.btn_send_msg);

        mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        mobileView = (TextView) findViewById(R.id.mobile);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailView = (TextView) findViewById(R.id.email);
        signLayout = (LinearLayout) findViewById(R.id.sign_layout);
        signView = (TextView) findViewById(R.id.sign);
    }

    private void bindUser(final User user) {
        // The avatar is loaded and also made tappable. ActImageLarge receives the same url even
        // when it is empty.
        imageLoader.displayImage(user.getAvatar(), headerView, displayOptions);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActPersonProfile.this, ActImageLarge.class)
                                .putExtra("image_url", user.getAvatar())
                );
            }
        });

        nameView.setText(user.getDisplayName());

        // Gender 2 gets the male icon; every other value, including 0, gets the female icon.
        // Either way the icon sits right of the name with 12 pixels of padding.
        if (user.getGender() == 2) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_sex_male), null);
            nameView.setCompoundDrawablePadding(12);

        } else {
            nameView.setCompoundDrawablePadding(12);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_sex_female), null);

        }

        // The label comes from resources and is joined with ":", so a register name "Li" reads as
        // the label, ":" and "Li".
        if (!TextUtils.isEmpty(user.getRegisterName())) {
            registerNameView.setVisibility(View.VISIBLE);
            registerNameView.setText(getResources().getString(R.string.mx_name) + ":" + user.getRegisterName());
        } else {
            registerNameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getNickName())) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(getResources().getString(R.string.nickname) + ":" + user.getNickName());
        } else {
            nicknameView.setVisibility(View.GONE);
        }

        // An empty mobile hides the row. Otherwise a tap opens the dialer with "tel:" plus the
        // number filled in, and ACTION_DIAL does not place the call.
        if (!TextUtils.isEmpty(user.getMobile())) {
            mobileView.setText(user.getMobile());
            mobileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + user.getMobile()));
                    startActivity(intent);
                }
            });
        } else {
            mobileLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getEmail())) {
            emailView.setText(user.getEmail());
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // setType would clear the data, so only the mailto address is set
                    intent.setData(Uri.parse("mailto:" + user.getEmail()));
                    // Subject and body are fixed strings put into the draft.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
                    intent.putExtra(Intent.EXTRA_TEXT, "内容");
                    // The chooser makes the viewer pick a mail app on every tap.
                    startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
                }
            });
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getSign())) {
            signView.setText(user.getSign());
        } else {
            signLayout.setVisibility(View.GONE);
        }

        // Friends get a message button. It opens ActMessageList with the receiver id and display
        // name, then finishes this screen so back does not return here.
        if (user.isFriend()) {
            sendMsgButton.setText(getResources().getString(R.string.send_msg));
            sendMsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ActPersonProfile.this, ActMessageList.class)
                                    .putExtra("receiver_id", user.getUserId())
                                    .putExtra("receiver_name", user.getDisplayName())
                    );

                    ActPersonProfile.this.finish();
                }
            });
        } else {
            sendMsgButton.setText(getResources().getString(R.string.add_contacts));
            sendMsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the other side requires confirmation, a dialog asks for a message
                    // before anything is sent.
                    if (user.isNeedConfirm()) {
                        final View view1 = LayoutInflater.from(ActPersonProfile.this).inflate(R.layout
                                .alert_dialog, null);
                        new AlertDialog.Builder(ActPersonProfile.this)
                                .setTitle("对方需要验证")
                                .setView(view1)
                                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An empty message shows a toast and sends nothing. The
                                        // dialog still closes, because AlertDialog buttons dismiss
                                        // it by default.
                                        if (TextUtils.isEmpty(((EditText) view1.findViewById(R.id
                                                .edit_text)).getText())) {
                                            Toast.makeText(ActPersonProfile.this, "验证消息不能为空", Toast.LENGTH_SHORT).show();
                                        } else {
                                            String message = ((EditText) view1.findViewById(R.id.edit_text)).getText()
                                                    .toString();

                                            RequestParams params = buildTokenParams();
                                            // The request carries userId, which was set on both
                                            // load paths in onCreate, plus the typed message.
                                            params.put("friend_id", userId);
                                            params.add("verify_message", message);
                                            apiService.addFriend(params, createFriendRequestCallback());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    } else {

                        // Without confirmation the request goes out at once, with no verify
                        // message.
                        RequestParams params = buildTokenParams();
                        params.put("friend_id", userId);
                        apiService.addFriend(params, createFriendRequestCallback());
                    }
                }
            });
        }
    }

    private UserResponseHandler createUserCallback() {
        return new UserResponseHandler() {
            @Override
            public void handleUser(User _user) {
                // A fetched user replaces the field and goes through the same bindUser path as a
                // passed-in one.
                user = _user;
                bindUser(user);
            }

            @Override
            public void handleError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }

    private FriendRequestHandler createFriendRequestCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage codeMessage) {
                // Codes 1 and 2 show the server's message text. Any other code goes through
                // ToastHelper's mapping by code.
                if (codeMessage.getCode() == 1 || codeMessage.getCode() == 2) {
                    Toast.makeText(getApplicationContext(), codeMessage.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.showToast(getApplicationContext(), codeMessage.getCode());
                }

                // Only code 1 also opens ActFriendProfile for the same userId.
                if (codeMessage.getCode() == 1) {
                    startActivity(new Intent(ActPersonProfile.this, ActFriendProfile.class)
                                    .putExtra("id", userId)
                    );
                }
                // Finishes for every result code, whether or not ActFriendProfile was opened.
                ActPersonProfile.this.finish();
            }

            @Override
            public void onError(ApiException e) {
                // On a failed request the screen stays open, so the button can be tapped again.
                ToastHelper.showToast(getApplicationContext(), e.getCode());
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

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics session for this screen; onPause closes it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
