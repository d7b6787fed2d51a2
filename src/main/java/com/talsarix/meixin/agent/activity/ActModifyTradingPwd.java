/*
 * Sets a new trading password after the user proves ownership with a security code. The send
 * button requests a code for the signed-in account. The response may carry a hashed copy of the
 * code, which is kept in sentCode, and a successful response starts a 60-second countdown that
 * locks the button. On submit the form is validated; when sentCode is present, the typed code is
 * first checked locally against it. Only then is the reset request sent with the hashed new
 * password, and a successful reset closes the screen.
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
import com.talsarix.meixin.agent.response.SecurityCodeResponseHandler;
import com.talsarix.meixin.agent.util.DataMaskUtils;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class ActModifyTradingPwd extends BaseActivity {

    private EditText newPwdEt;
    private EditText confirmPwdEt;
    private EditText captchaEt;
    private TextView ownerTv;
    private Button sendCaptchaBtn;
    private Button submitBtn;
    private ProgressDialog progressDialog;
    /**
     * Holds the hash from the last successful code request and stays empty until then. While it is
     * empty, the typed code is left for the server to check.
     */
    private String sentCode;

    /**
     * Counts down 60 s in 1 s ticks. It is started only when a code request succeeds and is
     * cancelled in onDestroy.
     */
    private CaptchaTimer captchaTimer = new CaptchaTimer(60 * 1000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_trading_pwd);
        initViews();
    }

    private void initViews() {
        ownerTv = (TextView) findViewById(R.id.trading_pwd_owner_tv);
        User user = UserPrefs.getUser(prefs);
        if (user != null) {
            // A mobile number wins over an email; with no stored user, the label keeps its layout
            // text.
            if (!TextUtils.isEmpty(user.getMobile())) {
                ownerTv.setText("开通交易密码的账号：" + DataMaskUtils.maskMiddle(user.getMobile()));
            } else if (!TextUtils.isEmpty(user.getEmail())) {
                ownerTv.setText("开通交易密码的账号：" + DataMaskUtils.maskEmail(user.getEmail()));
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
                captchaEt.requestFocus();
                // Unlike the login-password screen, this request carries only the token params,
                // with no mobile or email added here.
                apiService.sendPayPasswordSecurityCode(buildTokenParams(), createSmsCallback());
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkCode = captchaEt.getText().toString();
                String newPwd = newPwdEt.getText().toString();
                String cfmPwd = confirmPwdEt.getText().toString();
                // Checks run in the order code, new password, confirmation; the first failure
                // marks its field and nothing is sent.
                if (!TextUtils.isEmpty(checkCode)) {
                    if (!TextUtils.isEmpty(newPwd)) {
                        if (newPwd.equals(cfmPwd)) {
                            // When the SMS request returned a hashed code, check the input against it first
                            if (!TextUtils.isEmpty(sentCode)) {
                                // Local check, e.g. typing 1234 passes only when
                                // Md5Util.md5("1234") equals the stored hash. A mismatch shows a
                                // toast and makes no request.
                                if (Md5Util.md5(checkCode).equals(sentCode)) {
                                    RequestParams params = buildTokenParams();
                                    params.add("security_code", checkCode);
                                    params.add("paypassword", Md5Util.md5(newPwd));
                                    apiService.resetPayPassword(params, createResetCallback());
                                } else {
                                    Toast.makeText(ActModifyTradingPwd.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With no stored hash, the same params as in the checked branch
                                // are sent straight to the server.
                                RequestParams params = buildTokenParams();
                                params.add("security_code", checkCode);
                                params.add("paypassword", Md5Util.md5(newPwd));
                                apiService.resetPayPassword(params, createResetCallback());
                            }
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
     * Only handleSecurityCode stores the hash and starts the countdown, so after an error the send
     * button stays enabled.
     */
    private SecurityCodeResponseHandler createSmsCallback() {
        return new SecurityCodeResponseHandler() {
            @Override
            public void onStart() {
                showProgress(R.string.waiting);
            }

            @Override
            public void handleSecurityCode(String code) {
                // Each new code replaces the previous hash, so an older code no longer passes the
                // local check.
                sentCode = code;
                captchaTimer.start();
            }

            @Override
            public void handleError(ApiException e) {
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
     * code and keeps the form for another try.
     */
    private FriendRequestHandler createResetCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onStart() {
                showProgress(R.string.waiting);
            }

            @Override
            public void onResult(CodeMessage result) {
                Toast.makeText(ActModifyTradingPwd.this, "交易密码重置成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }

            @Override
            public void onFinish() {
                // Closes the dialog and keyboard for both outcomes, since success and error share
                // this hook.
                dismissProgress();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Home only finishes; unlike the other password screens, it does not hide the keyboard
            // first.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The message is set only when the dialog is first built, and later calls reuse it whatever
     * resid they pass. Every call in this class passes R.string.waiting.
     */
    protected ProgressDialog showProgress(int resid) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(resid));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    protected void dismissProgress() {
        // dismiss can throw IllegalArgumentException once the dialog's window is detached, e.g.
        // for a response that arrives after closing; that case is ignored.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * Each tick shows the whole seconds left and keeps the send button disabled; onFinish restores
     * the label, the background and the enabled state.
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
            // Integer division drops the fraction, so 42,700 ms remaining shows as "42 秒".
            sendCaptchaBtn.setText(millsUntilFinished / 1000 + " 秒");
            sendCaptchaBtn.setBackgroundResource(R.drawable.unclick_corner_button_default);
            sendCaptchaBtn.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captchaTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng analytics can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
