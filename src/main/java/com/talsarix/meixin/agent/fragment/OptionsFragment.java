/*
 * Builds the account tab, which has two layouts: a profile card with account, card and attachment
 * rows for a user with a stored login token, and a login prompt for everyone else. onCreate starts
 * the account and card requests, and their callbacks later write into the text views that
 * onCreateView looks up, so those views must already exist when the callbacks run. The inflated
 * rootView is kept and reused whenever the view is recreated. updateLoginState runs from onResume,
 * from activity results and after logout, and picks a layout by checking the token again. Logout
 * clears the stored user data, stops push delivery and its ping alarm, then shows the login
 * layout.
 */
package com.talsarix.meixin.agent.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActAboutUs;
import com.talsarix.meixin.agent.activity.ActAttachmentManageNative;
import com.talsarix.meixin.agent.activity.ActCardManage;
import com.talsarix.meixin.agent.activity.ActCollectionList;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.ActMyAccountBillDetail;
import com.talsarix.meixin.agent.activity.ActPasswordManage;
import com.talsarix.meixin.agent.activity.ActSetting;
import com.talsarix.meixin.agent.activity.ActUserProfile;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.activity.ActWebShare;
import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Account;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.CurrencyAccount;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.AccountCallback;
import com.talsarix.meixin.agent.response.CardCallback;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.service.MXPushService;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.List;

public class OptionsFragment extends BaseFragment {

    private RelativeLayout logoutLayout;

    private LinearLayout optionLayout;

    private ImageView headerImage;

    private TextView nameText;

    private TextView registerNameText;

    private TextView nicknameText;

    private TextView accountNumberText;

    private TextView cardAmountText;

    private TextView attachmentAmountText;

    /**
     * Profile read from preferences in onCreateView and not refreshed anywhere else in this class.
     */
    private User userInfo;

    /**
     * Last account response; only its first currency account is ever used.
     */
    private Account accountList;

    /**
     * First currency account of the last non-empty account response. It stays null until then, and
     * while null the account row ignores clicks.
     */
    private CurrencyAccount currentAccount;

    private DisplayImageOptions displayOptions;

    /**
     * Starts as an empty container so the card screen can still be opened before the card request
     * returns. Only non-null results replace it.
     */
    private Container<AbroadCard> cards = new Container<AbroadCard>();

    /**
     * Created on the first showProgressDialog call and reused for later logouts.
     */
    private ProgressDialog progressDialog;

    /**
     * Inflated once and kept for the fragment's life, so the views found in onCreateView belong to
     * the same layout on every recreation.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Loading, empty-URI and failed avatars all show the same default image. RGB_565 stores
        // two bytes per pixel instead of four, which halves the bitmap's memory.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The requests are sent only when a token is stored. Without one, the account label and
        // card count keep their layout defaults. Results arrive later through the callbacks, which
        // expect onCreateView to have set the text views already.
        if (!TextUtils.isEmpty(UserPrefs.getToken(preferences))) {
            apiClient.loadAccounts(createParams(), accountCallback());
            apiClient.getAbroadCards(createParams(), cardCallback());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view keeps labels and counts that were already filled in when the fragment's
        // view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_options, container, false);
        }

        // These lookups run on every call, but because rootView is reused they return the same
        // views each time.
        optionLayout = (LinearLayout) rootView.findViewById(R.id.option_layout);
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.logout_layout);

        headerImage = (ImageView) rootView.findViewById(R.id.header);
        nameText = (TextView) rootView.findViewById(R.id.name);
        registerNameText = (TextView) rootView.findViewById(R.id.register_name);
        nicknameText = (TextView) rootView.findViewById(R.id.nickname);
        accountNumberText = (TextView) rootView.findViewById(R.id.account_number_tv);
        cardAmountText = (TextView) rootView.findViewById(R.id.card_amount_tv);
        attachmentAmountText = (TextView) rootView.findViewById(R.id.attachment_amount_tv);

        // Click wiring and profile text are set only here, because the logged-in branch of
        // updateLoginState only toggles the visibility of the two layouts.
        if (!TextUtils.isEmpty(UserPrefs.getToken(preferences))) {
            rootView.findViewById(R.id.personal_account_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onActivityResult handles request code 1211 only through its updateLoginState
                    // call.
                    startActivityForResult(new Intent(getActivity(), ActUserProfile.class), 1211);
                }
            });

            userInfo = UserPrefs.getUser(preferences);
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), headerImage, displayOptions);
            nameText.setText(userInfo.getDisplayName());

            // Gender value 2 gets the male icon, and every other value gets the female icon. Both
            // branches set the same 16 pixel padding.
            if (userInfo.getGender() == 2) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sex_male), null);
                nameText.setCompoundDrawablePadding(16);
            } else {
                nameText.setCompoundDrawablePadding(16);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sex_female), null);
            }

            if (!TextUtils.isEmpty(userInfo.getRegisterName())) {
                registerNameText.setVisibility(View.VISIBLE);
                // Joins a localized label and the register name with a full-width colon. The row
                // is hidden when there is no register name.
                registerNameText.setText(getResources().getString(R.string.mx_name) + "：" + userInfo.getRegisterName());
            } else {
                registerNameText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(userInfo.getMaskedContact())) {
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(userInfo.getMaskedContact());
            } else {
                nicknameText.setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.account_layout).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row does nothing until the account callback has chosen a current
                    // account.
                    if (currentAccount == null) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), ActMyAccountBillDetail.class)
                            .putExtra("cid", currentAccount.getCurrencyId())
                            .putExtra("currencySign", currentAccount.getCurrencySign()));
                }
            });

            rootView.findViewById(R.id.service_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000")));
                }
            });

            rootView.findViewById(R.id.card_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the cards known at click time, which is the empty initial container
                    // if the request has not returned yet. On RESULT_OK, request 1201 fetches the
                    // cards again.
                    startActivityForResult(new Intent(getActivity(), ActCardManage.class)
                            .putExtra("cards", cards), 1201);
                }
            });

            rootView.findViewById(R.id.attachment_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attachment screen may return a "count" extra, which onActivityResult
                    // writes to the attachment label under request 1202.
                    startActivityForResult(new Intent(getActivity(), ActAttachmentManageNative.class), 1202);
                }
            });

            rootView.findViewById(R.id.collection_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActCollectionList.class));
                }
            });

            rootView.findViewById(R.id.setting_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request 1200 has no case in onActivityResult, but a RESULT_OK still triggers
                    // updateLoginState, so a token removed while in settings is picked up by the
                    // layout switch.
                    startActivityForResult(new Intent(getActivity(), ActSetting.class), 1200);
                }
            });

            rootView.findViewById(R.id.authentication_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActWeb.class).putExtra("link",
                            "http://m.agency.example/account/auth/mobile"));
                }
            });

            rootView.findViewById(R.id.secret_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActPasswordManage.class));
                }
            });

            rootView.findViewById(R.id.share_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActWebShare.class).putExtra("url",
                            "http://www.agency.example/app"));
                }
            });

            rootView.findViewById(R.id.about_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActAboutUs.class));
                }
            });

            rootView.findViewById(R.id.btn_logout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout happens only through the positive button. The negative button's empty
                    // listener just lets the dialog close.
                    new AlertDialog.Builder(getActivity()).setTitle("确定退出账号？")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // logoutCallback shows the progress dialog when this request
                                    // starts and hides it when it finishes.
                                    apiClient.logout(createParams(), logoutCallback());
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            });

            logoutLayout.setVisibility(View.GONE);
            optionLayout.setVisibility(View.VISIBLE);

        } else {
            ((TextView) rootView.findViewById(R.id.login_content)).setText("第一时间获取超值投资项目信息\n随时掌握资产收益动态");
            rootView.findViewById(R.id.login).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActLogin.class));
                }
            });

            logoutLayout.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.GONE);
        }

        // A reused rootView may still be attached to the previous container, and adding a view
        // that already has a parent throws. Detaching it first lets the fragment manager attach it
        // again.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Keeps the response and, when it holds at least one currency account, makes the first one
     * current and shows its sign and code joined by one space. A null or empty response leaves the
     * previous current account and label unchanged.
     */
    private AccountCallback accountCallback() {
        return new AccountCallback() {
            @Override
            public void onResult(Account object) {
                accountList = object;
                if (accountList != null && accountList.getCurrencyAccounts() != null && accountList.getCurrencyAccounts().size() > 0) {
                    currentAccount = accountList.getCurrencyAccounts().get(0);
                    accountNumberText.setText(currentAccount.getCurrencySign() + " " + currentAccount.getCurrencyCode());
                }
            }

            @Override
            public void onError(ApiException exception) {
                // Errors are reported by their code through the toast helper, and account state is
                // left as it was.
                ToastHelper.showToast(getActivity(), exception.getCode());
            }
        };
    }

    /**
     * A non-null result replaces the stored cards and the count label; for example, three cards
     * show as the text 3. A null result leaves both unchanged.
     */
    private CardCallback cardCallback() {
        return new CardCallback() {
            @Override
            public void onResult(Container<AbroadCard> object) {
                if (object != null) {
                    cards = object;
                    cardAmountText.setText(cards.size() + "");
                }
            }

            @Override
            public void onError(ApiException exception) {
                ToastHelper.showToast(getActivity(), exception.getCode());
            }
        };
    }

    /**
     * Success and failure run the same local teardown, so the user is logged out on this device
     * even when the server call fails. Only the toast differs between the two.
     */
    private FriendRequestHandler logoutCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }

            @Override
            public void onResult(CodeMessage object) {
                ToastHelper.showToast(getActivity(), object.getCode());
                // Clearing preferences removes the token that updateLoginState checks at the end.
                // The application then reloads its user id and closes its database.
                UserPrefs.clearAll(preferences);
                ((MXApplication) getActivity().getApplication()).loadUserId();
                ((MXApplication) getActivity().getApplication()).closeDatabase();

                // Push is disabled when either the agent reports itself enabled or the registrar
                // reports the device registered, so either flag on its own is enough.
                if (pushAgent.isEnabled() || UmengRegistrar.isRegistered(getActivity())) {
                    pushAgent.disable();
                }

                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // FLAG_NO_CREATE returns null when no matching ping intent exists, so nothing is
                // created just to be cancelled. When one exists, both the alarm and the
                // PendingIntent are cancelled, so the alarm no longer fires it.
                PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, MXPushService.createPingIntent(getActivity()), PendingIntent.FLAG_NO_CREATE);

                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
                // The close intent is delivered by starting MXPushService, which receives it as a
                // command.
                getActivity().startService(MXPushService.createCloseIntent(getActivity()));
                updateLoginState();
            }

            @Override
            public void onError(ApiException exception) {
                // Shows a fixed message instead of the server code, then repeats the teardown from
                // onResult step for step.
                Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                UserPrefs.clearAll(preferences);
                ((MXApplication) getActivity().getApplication()).loadUserId();
                ((MXApplication) getActivity().getApplication()).closeDatabase();

                if (pushAgent.isEnabled() || UmengRegistrar.isRegistered(getActivity())) {
                    pushAgent.disable();
                }

                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, MXPushService.createPingIntent(getActivity()), PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
                getActivity().startService(MXPushService.createCloseIntent(getActivity()));
                updateLoginState();
            }
        };
    }

    @Override
    public void onResume() {
        // Checks the token again each time the tab resumes, and counts the cached attachment files
        // off the main thread.
        super.onResume();
        updateLoginState();
        new AttachmentCountTask().execute();
    }

    /**
     * With a token, this only switches layouts. Without one, it also resets the prompt text, wires
     * the login button again and scrolls back to the top so the prompt is visible.
     */
    @Override
    public void updateLoginState() {
        if (!TextUtils.isEmpty(UserPrefs.getToken(preferences))) {
            logoutLayout.setVisibility(View.GONE);
            optionLayout.setVisibility(View.VISIBLE);

        } else {
            ((TextView) rootView.findViewById(R.id.login_content)).setText("第一时间获取超值投资项目信息\n随时掌握资产收益动态");
            rootView.findViewById(R.id.login).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActLogin.class));
                }
            });
            rootView.findViewById(R.id.scroll_view).scrollTo(0, 0);
            logoutLayout.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled screen changes nothing, not even the
        // login layout.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1201:
                    apiClient.getAbroadCards(createParams(), cardCallback());
                    break;
                case 1202:
                    if (data != null) {
                        // A result without a count extra shows 0.
                        attachmentAmountText.setText(data.getIntExtra("count", 0) + "");
                    }
                    break;
                case 1211:
                    // A profile result needs nothing beyond the updateLoginState call below.
                    break;
            }

            updateLoginState();
        }
    }

    /**
     * Returns the same dialog on every call after the first. It is cancelable, so the user can
     * hide it before the request finishes.
     */
    protected ProgressDialog showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
        return progressDialog;
    }

    /**
     * IllegalArgumentException from dismiss is swallowed, so dismissing after the dialog's window
     * is gone does not crash.
     */
    protected void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            /* Do nothing */
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        postEvent("my_account", new FriendRequestHandler());
    }

    /**
     * Counts the files in the attachments cache subdirectory on a background thread, then writes
     * the number into the attachment label in onPostExecute on the UI thread. onResume starts a
     * new instance each time and passes no arguments.
     */
    class AttachmentCountTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return countAttachments(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showAttachmentCount(result);
        }

        protected Integer countAttachments(String... arg) {
            // Any arguments passed to execute are ignored. The count is just the number of listed
            // file names, so a directory with four files shows 4.
            File dir = CacheDirs.getCacheSubDir(getActivity(), "attachments");
            String cacheDir = dir.getPath();
            List<String> att = CacheDirs.listFileNames(cacheDir);
            return att.size();
        }

        protected void showAttachmentCount(Integer count) {
            attachmentAmountText.setText(count + "");
        }
    }
}
