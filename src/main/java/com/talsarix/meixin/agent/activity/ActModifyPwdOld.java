/*
 * Changes the login password by checking the current one instead of a security code. It reuses the
 * act_modify_pwd layout, showing the old-password field and hiding the code section. The submit
 * listener validates the three fields and sends both passwords hashed. On success, the handler
 * writes the new hash into the stored user before closing. The plain new password is kept in a
 * field between those steps so the handler can hash it again.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class ActModifyPwdOld extends BaseActivity {

    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText confirmPwdEt;
    /**
     * Set on each valid submit and read in onResult. A later submit overwrites them before its own
     * request starts.
     */
    private String oldPassword, newPassword;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_pwd);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        oldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
        newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
        // The shared layout leaves these sections for each screen to toggle, so here the
        // old-password field is shown and the captcha block removed.
        oldPwdEt.setVisibility(View.VISIBLE);
        findViewById(R.id.captcha_layout).setVisibility(View.GONE);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any empty field stops with one generic toast. Only when all three are filled is
                // the new password compared with its confirmation.
                if (TextUtils.isEmpty(oldPwdEt.getText()) || TextUtils.isEmpty(newPwdEt.getText()) ||
                        TextUtils.isEmpty(confirmPwdEt.getText())) {
                    Toast.makeText(ActModifyPwdOld.this, "不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPwdEt.getText().toString().equals(confirmPwdEt.getText().toString())) {
                    oldPassword = oldPwdEt.getText().toString();
                    newPassword = newPwdEt.getText().toString();
                    RequestParams params = buildTokenParams();
                    // Both passwords are sent as Md5Util.md5 values, the same form onResult stores
                    // locally.
                    params.add("old_password", Md5Util.md5(oldPassword));
                    params.add("new_password", Md5Util.md5(newPassword));
                    apiService.modifyPassword(params, createChangeCallback());
                } else {
                    Toast.makeText(ActModifyPwdOld.this, "新密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private FriendRequestHandler createChangeCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onResult(CodeMessage result) {
                // Shows the server's result code, then saves md5(newPassword) into the stored user
                // so the local record matches the account.
                ToastHelper.showToast(getApplicationContext(), result.getCode());
                User user = UserPrefs.getUser(prefs);
                user.setPassword(Md5Util.md5(newPassword));
                UserPrefs.saveUser(prefs, user);
                finish();
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }

            @Override
            public void onFinish() {
                // Dismissal and keyboard hiding run here, so they happen after success and error
                // alike.
                dismissProgress();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
    }

    /**
     * Built once and reused for every request. It is cancelable, so back can hide it while the
     * request goes on.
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
        try {
            // dismiss can throw IllegalArgumentException when the dialog's window is already
            // detached; that case is ignored.
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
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
