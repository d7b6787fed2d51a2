/*
 * Lets the user request a cash withdrawal to a bank card, after checking the member's profile and
 * loading their saved cards. onCreate reads the withdrawable amount and currency sign from the
 * intent extras, shows them, then fetches the member. A complete profile leads on to the card
 * list; an incomplete one opens a profile editor. The card spinner, SMS code button and submit
 * button share the member, card list, selected card id and received code hash held in fields.
 * Child screens report back through onActivityResult, keyed by request codes 2012, 3011 and 3021.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.BankCard;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Member;
import com.talsarix.meixin.agent.entity.WithdrawRMB;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.WithdrawRMBHandler;
import com.talsarix.meixin.agent.response.BankCardListHandler;
import com.talsarix.meixin.agent.response.MemberHandler;
import com.talsarix.meixin.agent.response.SecurityCodeResponseHandler;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActWithdrawCashApplyRMB extends BaseActivity {

    /**
     * Length of the resend lock-out in milliseconds: 60 000 ms, counted down in one-second ticks
     * by SendCodeTimer.
     */
    private static final int WAITING = 60 * 1000;
    private SendCodeTimer sendCodeTimer = new SendCodeTimer(WAITING, 1 * 1000);

    private double cashAmount;
    private String currencySign;

    private TextView tipView;
    private EditText cashMoneyEdit;
    private EditText payPasswordEdit;
    private EditText securityCodeEdit;
    private Spinner bankCardSpinner;

    /**
     * Id of the chosen card sent as "bcid". It stays 0 until the spinner selects a real card.
     */
    private int bankCardId;
    /**
     * Code hash returned by the server after a code is sent. Submit compares it with the MD5 of
     * the typed code, and it stays null until a code has been requested.
     */
    private String verifyCode;
    private Member member;
    /**
     * Kept index-aligned with bankCardLabels, so a spinner position below bankCards.size() names
     * the same card in both lists.
     */
    private Container<BankCard> bankCards = new Container<>();
    private ArrayList<CharSequence> bankCardLabels = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_cash_apply_rmb);
        // With no extras the method returns before initViews, so no views are bound and no member
        // request is made.
        if (getIntent().getExtras() == null) {
            return;
        }
        cashAmount = getIntent().getExtras().getDouble("cashes");
        currencySign = getIntent().getExtras().getString("currencySign");
        initViews();
        showCashTip(cashAmount);
        // The member response drives the rest of the setup, either loading bank cards or opening
        // the profile editor.
        apiService.getMemberInfo(buildTokenParams(), createMemberCallback());
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.tip_cash);
        bankCardSpinner = (Spinner) findViewById(R.id.bank_card_sp);
        bankCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                String itemStr = (String) adapterView.getSelectedItem();
                // The add-card label is always appended last, so choosing it opens the add-card
                // screen with request code 3021 instead of changing bankCardId.
                if (itemStr.contains("添加")) {
                    startActivityForResult(new Intent(ActWithdrawCashApplyRMB.this
                            , ActWithdrawCashAddBankCard.class)
                            .putExtra("member", member), 3021);
                } else {
                    // Labels follow card order, so position maps straight to a card index. The
                    // size check guards against selection events before any cards are loaded.
                    if (bankCards.size() > 0) {
                        bankCardId = bankCards.get(position).getId();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        cashMoneyEdit = (EditText) findViewById(R.id.cash_money_et);
        cashMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                int pos = string.indexOf(".");
                // Keeps at most two digits after the decimal point by deleting the one extra
                // character typed. For "12.345", pos is 2 and 6-2-1 = 3 > 2, so index 5 is
                // removed, giving "12.34". A point in first position (pos 0) is not trimmed.
                if (pos > 0 && string.length() - pos - 1 > 2) {
                    editable.delete(pos + 3, pos + 4);
                }

            }
        });
        payPasswordEdit = (EditText) findViewById(R.id.pay_password_et);
        securityCodeEdit = (EditText) findViewById(R.id.security_code_et);

        findViewById(R.id.expenses_tip_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActWithdrawCashApplyRMB.this, ActWeb.class)
                        .putExtra("link", apiService.getExpensesLink()));
            }
        });

        findViewById(R.id.scan_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActWithdrawCashApplyRMB.this, ActModifyTradingPwd.class));
            }
        });

        findViewById(R.id.send_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the handler stores the code hash and starts the countdown that
                // disables this button.
                apiService.sendSecurityCode(buildTokenParams(), createSendCodeCallback());
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查提现金额、交易密码、验证码是否为空
                if (cashMoneyEdit.length() > 0) {
                    if (payPasswordEdit.length() > 0) {
                        if (securityCodeEdit.length() > 0) {
                            // When a code was requested, it is checked locally against the stored
                            // hash before any request is sent. A mismatch only shows a toast.
                            if (!TextUtils.isEmpty(verifyCode)) {
                                String code = Md5Util.md5(securityCodeEdit.getText().toString());
                                if (code.equals(verifyCode)) {
                                    RequestParams params = buildTokenParams();
                                    params.put("amount", cashMoneyEdit.getText().toString());
                                    params.put("bcid", bankCardId);
                                    // The pay password is sent as an MD5 hash, while the security
                                    // code is sent as typed.
                                    params.put("paypassword", Md5Util.md5(payPasswordEdit.getText().toString()));
                                    params.put("security_code", securityCodeEdit.getText().toString());
                                    apiService.applyWithdrawCash(params, createApplyCallback());
                                } else {

                                    Toast.makeText(ActWithdrawCashApplyRMB.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With no code hash stored (none sent yet), the same request is
                                // built and submitted without the local code check.
                                RequestParams params = buildTokenParams();
                                params.put("amount", cashMoneyEdit.getText().toString());
                                params.put("bcid", bankCardId);
                                params.put("paypassword", Md5Util.md5(payPasswordEdit.getText().toString()));
                                params.put("security_code", securityCodeEdit.getText().toString());
                                apiService.applyWithdrawCash(params, createApplyCallback());
                            }
                        } else {
                            securityCodeEdit.setError(getResources().getString(R.string.security_code_error));
                        }
                    } else {
                        payPasswordEdit.setError(getResources().getString(R.string.pay_password_error));
                    }
                } else {
                    cashMoneyEdit.setError(getResources().getString(R.string.cash_money_error));
                }
            }
        });

    }

    /**
     * 显示可提现金额
     *
     * @param cashAmount 最多可提取的金额 例 100.00
     */
    private void showCashTip(double cashAmount) {
        // Builds "提示：本次可提现" + sign + amount + "元". With sign "¥" and 100.0, that gives "…¥100.0元";
        // double concatenation prints "100.0", not "100.00".
        String cashStr = "本次可提现";
        final String tip = "提示：" + cashStr + currencySign + cashAmount + "元";
        SpannableString spannableString = new SpannableString(tip);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.orange_default));
        int index = tip.indexOf(currencySign);
        // The colour runs from the currency sign up to, but not including, the final character, so
        // only the sign and amount are highlighted.
        spannableString.setSpan(foregroundColorSpan, index, tip.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spannableString);
    }

    private MemberHandler createMemberCallback() {
        return new MemberHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onMember(Member data) {
                if (data != null) {
                    member = data;
                    // Card loading needs a real name, an identity card number and an existing pay
                    // password. Otherwise the profile editor opens with request code 2012 and the
                    // flow resumes in onActivityResult.
                    if (!TextUtils.isEmpty(data.getRealName())
                            && !TextUtils.isEmpty(data.getIdentityCard())
                            && data.isPayPasswordExist()) {
                        apiService.getBankCards(buildTokenParams(), createBankCardCallback());
                    } else {
                        startActivityForResult(new Intent(ActWithdrawCashApplyRMB.this, ActMemberInfoEdit.class)
                                .putExtra("member", data), 2012);
                    }
                }
            }

            @Override
            public void onError(ApiException error) {
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }
        };
    }

    private BankCardListHandler createBankCardCallback() {
        return new BankCardListHandler() {
            @Override
            public void onResult(Container<BankCard> data) {
                // A non-empty list replaces the cards and rebuilds the labels with the add-card
                // entry last. An empty or null list sends the user straight to adding a first
                // card, flagged with "isfirstadd".
                if (data != null && data.size() > 0) {
                    bankCards = data;
                    bankCardLabels.clear();
                    for (BankCard card : data) {
                        bankCardLabels.add(card.getBankName() + "  " + card.getNumber());
                    }
                    bankCardLabels.add("添加银行卡");
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(ActWithdrawCashApplyRMB.this,
                            R.layout.item_spinner_bank_card, bankCardLabels);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bankCardSpinner.setAdapter(adapter);
                    // Starts on the default card rather than position 0, which also fires
                    // onItemSelected and sets bankCardId.
                    bankCardSpinner.setSelection(findDefaultCardIndex(data));
                } else {
                    startActivityForResult(new Intent(ActWithdrawCashApplyRMB.this
                            , ActWithdrawCashAddBankCard.class).putExtra("isfirstadd", true)
                            .putExtra("member", member), 3021);
                }
            }

            @Override
            public void onError(ApiException error) {
                ToastHelper.showToast(ActWithdrawCashApplyRMB.this, error.getCode());
            }

        };
    }

    private SecurityCodeResponseHandler createSendCodeCallback() {
        return new SecurityCodeResponseHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void handleSecurityCode(String data) {
                // Storing the hash enables the local code check on submit. The timer then locks
                // the send button for WAITING ms.
                verifyCode = data;
                sendCodeTimer.start();
            }

            @Override
            public void handleError(ApiException error) {
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }
        };
    }

    private WithdrawRMBHandler createApplyCallback() {
        return new WithdrawRMBHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }

            @Override
            public void onResult(WithdrawRMB withdrawRMB) {
                // A non-null result opens the result screen with request code 3011, and an OK from
                // it ends this screen too.
                if (withdrawRMB != null) {
                    startActivityForResult(new Intent(ActWithdrawCashApplyRMB.this
                            , ActWithdrawCashResultRMB.class).putExtra("withdrawRMB", withdrawRMB), 3011);
                }
            }

            @Override
            public void onError(ApiException error) {
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add-card screen (3021) leaves the spinner on the add-card label, so the
        // default card is reselected when cards exist.
        if (resultCode != RESULT_OK) {
            if (requestCode == 3021 && bankCards.size() > 0) {
                bankCardSpinner.setSelection(findDefaultCardIndex(bankCards));
            }
            return;
        } else if (requestCode == 3011) {
            // Passes success back to the caller so it can refresh after a completed withdrawal.
            setResult(RESULT_OK);
            finish();
        } else {
            if (requestCode == 3021 && data != null) {
                ArrayList<BankCard> addresults = new ArrayList<BankCard>();
                // The add-card screen returns the full updated card list under "bankcards", which
                // replaces the current list rather than adding to it.
                addresults = (ArrayList<BankCard>) data.getExtras().getSerializable("bankcards");
                Container<BankCard> refreshBankCards = new Container<>();
                refreshBankCards.addAll(addresults);
                bankCards = refreshBankCards;
                if (refreshBankCards != null && refreshBankCards.size() > 0) {
                    bankCardLabels.clear();
                    for (BankCard card : refreshBankCards) {
                        bankCardLabels.add(card.getBankName() + "  " + card.getNumber());
                    }
                    bankCardLabels.add("添加银行卡");
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                            R.layout.item_spinner_bank_card, bankCardLabels);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bankCardSpinner.setAdapter(adapter);
                    bankCardSpinner.setSelection(findDefaultCardIndex(refreshBankCards));
                }
            } else if (requestCode == 2012) {
                if (data != null) {
                    member = (Member) data.getSerializableExtra("member");
                    // Only the pay password flag is rechecked here before cards are loaded.
                    // Without a returned member, nothing further happens.
                    if (member != null && member.isPayPasswordExist()) {
                        apiService.getBankCards(buildTokenParams(), createBankCardCallback());
                    }
                }
            } else {
                // Any other OK result puts the selection back on the default card.
                bankCardSpinner.setSelection(findDefaultCardIndex(bankCards));
            }
        }
    }

    /**
     * Returns the index of the first card flagged as default, or 0 when none is flagged or the
     * list is empty. For cards [A, B(default), C], it returns 1.
     */
    private int findDefaultCardIndex(Container<BankCard> bankCards) {
        for (int i = 0; i < bankCards.size(); i++) {
            if (bankCards.get(i).isDefault()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button closes the screen; the event still goes on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected ProgressDialog showProgress() {
        // The dialog is created once and reused by all three request handlers. Each onStart shows
        // it and the matching onFinish hides it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }

        progressDialog.show();

        return progressDialog;
    }

    protected void dismissProgress() {
        try {
            // A dismiss that throws IllegalArgumentException is ignored.
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches the button after the activity is gone.
        sendCodeTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(ActWithdrawCashApplyRMB.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(ActWithdrawCashApplyRMB.this);
    }

    /**
     * 发送验证码计时器
     */
    class SendCodeTimer extends CountDownTimer {

        /**
         * Runs on each successful code send and counts down WAITING ms in one-second steps.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ((Button) findViewById(R.id.send_code_btn)).setText(R.string.invoke_captcha);
            ((Button) findViewById(R.id.send_code_btn)).setBackgroundResource(R.drawable.btn_corner_green_selector);
            // When the countdown ends, the button's label and green style come back and it is
            // enabled for another send.
            findViewById(R.id.send_code_btn).setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ((Button) findViewById(R.id.send_code_btn)).setText(millisUntilFinished / 1000 + " 秒");
            ((Button) findViewById(R.id.send_code_btn)).setBackgroundResource(R.drawable.unclick_corner_button_default);
            // Shows whole seconds left by integer division, so 42 500 ms left shows "42 秒". The
            // button stays disabled throughout.
            findViewById(R.id.send_code_btn).setEnabled(false);
        }
    }
}
