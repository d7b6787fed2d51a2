/*
 * Shows a recommended user's profile and sends that user a friend request. onCreate reads the user
 * id from the "id" extra and loads the profile from the local NewFriendDao, not from the network.
 * bindProfile then fills the views: rows with empty values are hidden, and the avatar, phone and
 * email rows start viewer, dialer or mail intents. The confirm button sends addFriend, first
 * asking for a verification message when the profile requires confirmation. The handler from
 * createVerifyListener turns the result code into a toast and may open the friend's profile page.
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

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.database.NewFriendDao;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.util.ToastHelper;

public class ActRecommenderProfile extends BaseActivity {
    private TextView contactsMobileView;
    private TextView contactsNameView;
    private Button confirmButton;
    private TextView emailView;
    private LinearLayout emailLayout;
    private ImageView headerImage;
    private DisplayImageOptions imageOptions;
    private TextView mobileView;
    private LinearLayout mobileLayout;

    private LinearLayout contactsMobileLayout;
    private LinearLayout contactsNameLayout;
    private TextView nameView;
    /**
     * A DAO built over the inherited database field, used here only to look up one profile by id.
     */
    private NewFriendDao profileService;
    /**
     * The stored profile for userId, or null if no row matches. In that case nothing is bound and
     * the confirm button has no listener.
     */
    private User profile;

    private LinearLayout signLayout;
    private TextView signView;
    private TextView registerNameView;
    private TextView nicknameView;

    /**
     * User id from the "id" extra. The value 0 is treated as absent and skips the lookup.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommender_profile);
        this.profileService = new NewFriendDao(this.database);
        initViews();
        if (getIntent().getExtras() != null) {
            this.userId = getIntent().getExtras().getInt("id");
            if (this.userId != 0) {
                this.profile = this.profileService.getById(this.userId);
                if (this.profile != null) {
                    bindProfile(this.profile);
                }
            }
        }
    }

    private void initViews() {
        this.headerImage = (ImageView) findViewById(R.id.header);
        this.nameView = (TextView) findViewById(R.id.name);

        this.registerNameView = (TextView) findViewById(R.id.register_name);
        this.nicknameView = (TextView) findViewById(R.id.nickname);

        this.confirmButton = (Button) findViewById(R.id.btn_request_confirm);
        this.mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        this.mobileView = (TextView) findViewById(R.id.mobile);
        this.emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        this.emailView = (TextView) findViewById(R.id.email);
        this.signLayout = (LinearLayout) findViewById(R.id.sign_layout);
        this.signView = (TextView) findViewById(R.id.sign);
        this.contactsNameLayout = (LinearLayout) findViewById(R.id.contacts_name_layout);
        this.contactsNameView = (TextView) findViewById(R.id.contacts_name);
        this.contactsMobileLayout = (LinearLayout) findViewById(R.id.contacts_mobile_layout);
        this.contactsMobileView = (TextView) findViewById(R.id.contacts_mobile);
        // Shows the default avatar while loading, for an empty URL and on failure. Images are
        // cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_f_avatar).showImageForEmptyUri(R.drawable.default_f_avatar).showImageOnFail(R.drawable.default_f_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Fills every row from the given user. Register name and nickname are toggled between visible
     * and gone; mobile, email, sign, contact name and contact phone rows are only hidden when
     * empty.
     */
    private void bindProfile(final User user) {
        ImageLoader.getInstance().displayImage(user.getAvatar(), this.headerImage, this.imageOptions);
        this.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens ActImageLarge with the avatar URL as the "image_url"
                // extra.
                ActRecommenderProfile.this.startActivity(new Intent(ActRecommenderProfile.this, ActImageLarge.class).putExtra("image_url", user.getAvatar()));
            }
        });
        this.nameView.setText(user.getDisplayName());
        // A gender value of 2 gets the male icon and every other value, including 0, gets the
        // female icon. Both branches use 12 pixels of padding between the name and the icon.
        if (user.getGender() == 2) {
            this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sex_male), null);
            this.nameView.setCompoundDrawablePadding(12);
        } else {
            this.nameView.setCompoundDrawablePadding(12);
            this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sex_female), null);
        }
        if (!TextUtils.isEmpty(user.getRegisterName())) {
            this.registerNameView.setVisibility(View.VISIBLE);
            // The label comes from string resources, followed by a colon and the value.
            this.registerNameView.setText(getResources().getString(R.string.mx_name)+":"+user.getRegisterName());
        }else{
            this.registerNameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getNickName())) {
            this.nicknameView.setVisibility(View.VISIBLE);
            this.nicknameView.setText(getResources().getString(R.string.nickname)+":"+user.getNickName());
        }else{
            this.nicknameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getMobile())) {
            this.mobileView.setText(user.getMobile());
            this.mobileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + user.getMobile()));
                    ActRecommenderProfile.this.startActivity(intent);
                }
            });
        } else {
            // 8 is View.GONE, so the row takes no space in the layout.
            this.mobileLayout.setVisibility(8);
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            this.emailView.setText(user.getEmail());
            this.emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SENDTO with a mailto: URI limits the choice to email apps. The subject and
                    // body extras are fixed strings.
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:" + user.getEmail()));
                    intent.putExtra("android.intent.extra.SUBJECT", "标题");
                    intent.putExtra("android.intent.extra.TEXT", "内容");
                    ActRecommenderProfile.this.startActivity(intent);
                }
            });
        } else {
            this.emailLayout.setVisibility(8);
        }
        if (!TextUtils.isEmpty(user.getSign())) {
            this.signView.setText(user.getSign());
        } else {
            this.signLayout.setVisibility(8);
        }
        if (!TextUtils.isEmpty(user.getContactsName())) {
            this.contactsNameView.setText(user.getContactsName());
        } else {
            this.contactsNameLayout.setVisibility(8);
        }
        if (!TextUtils.isEmpty(user.getContactsPhone())) {
            this.contactsMobileView.setText(user.getContactsPhone());
        } else {
            this.contactsMobileLayout.setVisibility(8);
        }
        // Two paths send the friend request: with a verification message when the user needs
        // confirmation, and directly otherwise.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who require confirmation get a verification message with the request
                if (user.isNeedConfirm()) {
                    final View dialogView = LayoutInflater.from(ActRecommenderProfile.this).inflate(R.layout.alert_dialog, null);
                    new AlertDialog.Builder(ActRecommenderProfile.this).setTitle("对方需要验证").setView(dialogView).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edit_text)).getText())) {
                                Toast.makeText(ActRecommenderProfile.this, "验证消息不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String content = ((EditText) dialogView.findViewById(R.id.edit_text)).getText().toString();
                            RequestParams params = ActRecommenderProfile.this.buildTokenParams();
                            // The request uses userId from the extra; the success path in
                            // createVerifyListener uses profile.getUserId() instead.
                            params.put("friend_id", ActRecommenderProfile.this.userId);
                            params.add("verify_message", content);
                            ActRecommenderProfile.this.apiService.addFriend(params, ActRecommenderProfile.this.createVerifyListener());
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                    // Returning here keeps the request without a message below from also being
                    // sent; the dialog's send button sends it instead.
                    return;
                }
                RequestParams params = ActRecommenderProfile.this.buildTokenParams();
                params.put("friend_id", ActRecommenderProfile.this.userId);
                ActRecommenderProfile.this.apiService.addFriend(params, ActRecommenderProfile.this.createVerifyListener());
            }
        });
    }

    private FriendRequestHandler createVerifyListener() {
        return new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage codeMessage) {
                // Code 1 shows the server message and opens ActFriendProfile for this user. Code 2
                // shows the message only. Any other code is passed to ToastHelper, which picks the
                // text from the code.
                if (codeMessage.getCode() == 1) {
                    Toast.makeText(ActRecommenderProfile.this.getApplicationContext(), codeMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    ActRecommenderProfile.this.startActivity(new Intent(ActRecommenderProfile.this, ActFriendProfile.class).putExtra("id", ActRecommenderProfile.this.profile.getUserId()));
                } else if (codeMessage.getCode() == 2) {
                    Toast.makeText(ActRecommenderProfile.this.getApplicationContext(), codeMessage.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.showToast(ActRecommenderProfile.this.getApplicationContext(), codeMessage.getCode());
                }
            }

            @Override
            public void onError(ApiException e) {
                // Request failures are shown by code through ToastHelper, the same way as unknown
                // result codes.
                ToastHelper.showToast(ActRecommenderProfile.this.getApplicationContext(), e.getCode());
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so only what the base class adds appears.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button closes this screen, and the base handler still runs
            // afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
