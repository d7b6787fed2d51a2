/*
 * Shows the stored profile of one friend requester, looked up in NewFriendDao by the "id" extra,
 * and lets the user accept the request. onCreate sets up the image options and finds the views
 * before bindContact fills them, because bindContact writes into those views. bindContact hides
 * each optional row whose field is empty and wires the avatar, phone, email and confirm actions.
 * The reply to confirm goes to createConfirmCallback, which on success records the friendship and
 * replaces this screen with the friend profile.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

/**验证用户资料**/
public class ActRequesterProfile extends BaseActivity {

    private NewFriendDao requestDao;
    private User contact;
    private int contactId;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private ImageView headerImage;
    private TextView nameText;
    private TextView registerNameText;
    private TextView nicknameText;
    private Button confirmButton;

    private LinearLayout mobileLayout;
    private TextView mobileText;
    private LinearLayout emailLayout;
    private TextView emailText;
    private LinearLayout signLayout;
    private TextView signText;
    private LinearLayout verifyLayout;
    private TextView verifyMsgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_requester_profile);
        requestDao=new NewFriendDao(database);
        imageLoader = ImageLoader.getInstance();
        // One default avatar is used for loading, empty and failed images. Images are cached in
        // memory and on disk, EXIF orientation is honoured, and RGB_565 takes two bytes per pixel
        // instead of the four of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        initViews();

        if(getIntent().getExtras() != null) {
            contactId = getIntent().getExtras().getInt("id");
            // A missing or zero id, or an id with no stored row, leaves the layout as inflated:
            // nothing is bound and the confirm button has no listener.
            if(contactId != 0) {
                contact = requestDao.getById(contactId);
                if(contact != null) {
                    bindContact(contact);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        headerImage = (ImageView) findViewById(R.id.header);
        nameText = (TextView) findViewById(R.id.name);
        registerNameText = (TextView) findViewById(R.id.register_name);
        nicknameText = (TextView) findViewById(R.id.nickname);
        confirmButton= (Button) findViewById(R.id.btn_request_confirm);

        mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        mobileText = (TextView) findViewById(R.id.mobile);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailText = (TextView) findViewById(R.id.email);
        signLayout = (LinearLayout) findViewById(R.id.sign_layout);
        signText = (TextView) findViewById(R.id.sign);
        verifyLayout = (LinearLayout) findViewById(R.id.verify_layout);
        verifyMsgText = (TextView) findViewById(R.id.verify_msg);
    }
    
    private void bindContact(final User user) {
        imageLoader.displayImage(user.getAvatar(), headerImage, displayOptions);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActRequesterProfile.this,ActImageLarge.class).putExtra("image_url",user.getAvatar()));
            }
        });
        nameText.setText(user.getDisplayName());
        // Gender 2 gets the male icon and any other value gets the female icon. The drawable
        // padding is given in pixels.
        if(user.getGender()== 2){
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sex_male), null);
            nameText.setCompoundDrawablePadding(12);
        }else{
            nameText.setCompoundDrawablePadding(12);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_sex_female),null);
        }
        // The label from a string resource is joined with a colon, so a label "Name" and the
        // register name "abc" show "Name:abc".
        if(!TextUtils.isEmpty(user.getRegisterName())) {
            registerNameText.setVisibility(View.VISIBLE);
            registerNameText.setText(getResources().getString(R.string.mx_name) + ":" + user.getRegisterName());
        } else {
            registerNameText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(user.getNickName())) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(getResources().getString(R.string.nickname) + ":" + user.getNickName());
        } else {
            nicknameText.setVisibility(View.GONE);
        }

        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        if(!TextUtils.isEmpty(user.getMobile())) {
            mobileText.setText(user.getMobile());
            mobileLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + user.getMobile()));
                    startActivity(intent);
                }
            });
        } else {
            mobileLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(user.getEmail())) {
            emailText.setText(user.getEmail());
            emailLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto: URI is handled only by mail apps.
                    // resolveActivity checks that one exists, since startActivity would otherwise
                    // throw ActivityNotFoundException. The subject and body are fixed text.
                    Intent intent=new Intent(Intent.ACTION_SENDTO);
                    System.out.println(user.getEmail());
                    intent.setData(Uri.parse("mailto:" + user.getEmail()));

                    intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
                    intent.putExtra(Intent.EXTRA_TEXT, "内容");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ActRequesterProfile.this, "请下载一个Email App后再打开", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(user.getSign())) {
            signText.setText(user.getSign());
        } else {
            signLayout.setVisibility(View.GONE);
        }

        // The verification row is shown only when the requester sent a message.
        if(!TextUtils.isEmpty(user.getVerifyMessage())){
            verifyMsgText.setText(user.getVerifyMessage());
        }else{
            verifyLayout.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepts this user's request; the reply goes to createConfirmCallback.
                RequestParams params= buildTokenParams();
                params.put("friend_id",user.getUserId());
                apiService.acceptFriendRequest(params,createConfirmCallback(user));

            }
        });
    }

    /**
     * Shows the toast ToastHelper picks for the code in every case. On code 1 the stored request
     * is marked as a friend, the friend profile opens, and finish removes this screen so back does
     * not return to it. Other codes leave the screen open.
     */
    private FriendRequestHandler createConfirmCallback(final User user){
        return new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage codeMessage) {
                ToastHelper.showToast(getApplicationContext(),codeMessage.getCode());
                if (codeMessage.getCode()==1) {
                    user.setFriend(true);
                    requestDao.update(user);
                    startActivity(new Intent(ActRequesterProfile.this, ActFriendProfile.class).putExtra("id", user.getUserId()));
                    finish();
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(),e.getCode());
            }
        };
    }
}
