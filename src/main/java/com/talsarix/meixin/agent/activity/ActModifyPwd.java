/*
 * Lets the signed-in user set a new login password by proving they own the account with a security
 * code. initViews shows the stored mobile number, or the email if there is no mobile, in masked
 * form, and wires up two buttons. One asks the server to send a code and, on success, starts a
 * 60-second countdown that locks that button. The other validates the form and sends the code with
 * the hashed new password. Both requests share one lazily built progress dialog, and a successful
 * reset closes the screen.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.DataMaskUtils;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class ActModifyPwd extends BaseActivity {

    private EditText newPwdEt;
    private EditText confirmPwdEt;
    private EditText captchaEt;
    private TextView ownerTv;
    private Button sendCaptchaBtn;
    private Button submitBtn;
    private ProgressDialog progressDialog;

    /**
     * Counts down 60 s in 1 s steps. It is started only after a code request succeeds and is
     * cancelled in onDestroy, so ticks stop touching the button once the screen is gone.
     */
    private CaptchaTimer captchaTimer = new CaptchaTimer(60 * 1000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_pwd);
        initViews();
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here reads the
     * act_modify_pwd layout.
     */
    private void initViews() {
        ownerTv = (TextView) findViewById(R.id.login_pwd_owner_tv);
        User user = UserPrefs.getUser(prefs);
        // With no stored user the owner label keeps its layout text; a mobile number wins over an
        // email when both are present.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getMobile())) {
                ownerTv.setText("登录星禾的账号：" + DataMaskUtils.maskMiddle(user.getMobile()));
            } else if (!TextUtils.isEmpty(user.getEmail())) {
                ownerTv.setText("登录星禾的账号：" + DataMaskUtils.maskEmail(user.getEmail()));
            }
        }
        newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
        captchaEt = (EditText) findViewById(R.id.captcha);
        sendCaptchaBtn = (Button) findViewById(R.id.send_captcha);
        submitBtn = (Button) findViewById(R.id.submit);

        sendCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus moves to the code field even when no request follows.
                captchaEt.requestFocus();
                User user = UserPrefs.getUser(prefs);
                if (user != null) {
                    // The code is requested with usage PASSWORD and addressed to the mobile, or to
                    // the email when the mobile is empty. With neither, or with no stored user,
                    // nothing is sent.
                    RequestParams params = new RequestParams();
                    params.put("usage", "PASSWORD");
                    if (!TextUtils.isEmpty(user.getMobile())) {
                        // The mobile is sent as country code, a space, then the number, e.g. 86
                        // and 1234567 give "86 1234567". The reset request below builds the same
                        // value, so both requests name one account.
                        params.add("mobile", user.getCountryCode() + " " + user.getMobile());
                        System.out.println(params.toString());
                        apiService.requestSecurityCode(params, createCaptchaCallback());
                    } else if (!TextUtils.isEmpty(user.getEmail())) {
                        params.add("email", user.getEmail());
                        System.out.println(params.toString());
                        apiService.requestSecurityCode(params, createCaptchaCallback());
                    }
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String captcha = captchaEt.getText().toString();
                String newPassword = newPwdEt.getText().toString();
                String confirmPassword = confirmPwdEt.getText().toString();
                // Checks run in the order code, new password, confirmation, and the first failure
                // sets an error on that field and sends nothing. An empty confirmation fails the
                // equality test, because the new password is already known to be non-empty.
                if (!TextUtils.isEmpty(captcha)) {
                    if (!TextUtils.isEmpty(newPassword)) {
                        if (newPassword.equals(confirmPassword)) {
                            User user = UserPrefs.getUser(prefs);
                            RequestParams params = buildTokenParams();

                            // The identifier follows the same mobile-then-email choice as the code
                            // request. Without a stored user, the request carries only the token
                            // params, the code and the password.
                            if (user != null) {
                                if (!TextUtils.isEmpty(user.getMobile())) {
                                    params.add("mobile", user.getCountryCode() + " " + user.getMobile());
                                } else if (!TextUtils.isEmpty(user.getEmail())) {
                                    params.add("email", user.getEmail());
                                }
                            }
                            params.add("security_code", captcha);
                            // The code goes as typed, while the password is sent only as its
                            // Md5Util.md5 value.
                            params.add("password", Md5Util.md5(newPassword));
                            apiService.resetPassword(params, createResetCallback());
                        } else {
                            confirmPwdEt.setError(getResources().getString(R.string.pwd_confirm_error));
                        }
                    } else {
                        newPwdEt.setError(getResources().getString(R.string.pwd_error));
                    }
                } else {
                    captchaEt.setError(getResources().getString(R.string.code_error));
                }
            }
        });
    }

    /**
     * Only a successful result starts the countdown, so after an error the send button stays
     * enabled for another try.
     */
    private FriendRequestHandler createCaptchaCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onResult(CodeMessage result) {
                trackEvent("security_code", new FriendRequestHandler());
                // The button is disabled by the timer's ticks, not by the click, so it stays
                // clickable while the request is in flight.
                captchaTimer.start();
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }
        };
    }

    /**
     * On success this confirms with a toast and closes the screen. On error it shows the server's
     * code and leaves the form filled for another attempt.
     */
    private FriendRequestHandler createResetCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onResult(CodeMessage result) {
                Toast.makeText(ActModifyPwd.this, "登录密码重置成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }

            @Override
            public void onFinish() {
                // Closing the dialog and keyboard here covers both outcomes, since success and
                // error share this hook.
                dismissProgress();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The action bar's home button hides the keyboard before finishing; super is still
            // called for every item.
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog on first use and reuses it afterwards, so its message is set only once.
     * Being cancelable, it can be dismissed with back while the request continues.
     */
    protected ProgressDialog showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    protected void dismissProgress() {
        // Ignores the IllegalArgumentException that dismiss can throw when the dialog's window is
        // no longer attached, e.g. when a response arrives after the screen has closed.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * Each tick shows the whole seconds left and keeps the send button disabled; onFinish restores
     * the original label, the green background and the enabled state.
     */
    class CaptchaTimer extends CountDownTimer {

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCaptchaBtn.setText(R.string.invoke_captcha);
            sendCaptchaBtn.setBackgroundResource(R.drawable.btn_corner_green_selector);
            sendCaptchaBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millsUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms remaining shows as "59 秒".
            sendCaptchaBtn.setText(millsUntilFinished / 1000 + " 秒");
            sendCaptchaBtn.setBackgroundResource(R.drawable.unclick_corner_button_default);
            sendCaptchaBtn.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause paired per activity to time the page session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        captchaTimer.cancel();
        super.onDestroy();
    }
}
