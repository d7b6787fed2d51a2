/*
 * Lets a signed-in user request a cash withdrawal to an abroad bank account. On create it reads
 * the currency sign from the intent, wires the form, picks the verification channel from the saved
 * user and fetches member info. Only a member with real name, identity card and pay password goes
 * on to load the card list and withdrawal limits; otherwise the member edit screen opens (request
 * 2012). Sending a code stores the server's value in sentCode and starts a 60-second countdown.
 * Submit posts the withdrawal and opens the result screen (request 3011), and onActivityResult
 * feeds each sub-screen back into these same steps.
 */
package com.talsarix.meixin.agent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Member;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.entity.WithdrawUSA;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.CardCallback;
import com.talsarix.meixin.agent.response.MemberHandler;
import com.talsarix.meixin.agent.response.SecurityCodeResponseHandler;
import com.talsarix.meixin.agent.response.WithdrawUSAHandler;
import com.talsarix.meixin.agent.response.WithdrawUSADetailHandler;
import com.talsarix.meixin.agent.util.DataMaskUtils;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActWithdrawCashApplyUSA extends BaseActivity {

    private TextView tipText;
    private TextView expensesAmountTv;
    private TextView expensesNoteTv;
    private TextView checkingContentTv;
    private TextView checkingTypeTv;
    private Spinner bankCardSpinner;
    private EditText cashMoneyEt;
    private EditText payPasswordEt;
    private EditText securityCodeEt;

    /**
     * Created in onCreate and cancelled in onDestroy; it is started again on every successful code
     * request.
     */
    private SendCodeTimer sendCodeTimer;
    /**
     * 0 means mobile and 1 means email; it is both the checked index in showVerifyTypeDialog and
     * the choice of the verify_by value.
     */
    private int verifyType = 0;
    /**
     * Stays 0 until the spinner selects a real card; it is sent as the acid parameter.
     */
    private int selectedCardId;
    /**
     * Null until a code request succeeds; submit compares it with the MD5 of the typed code.
     */
    private String sentCode;
    private String mobile;
    private String email;

    /**
     * Prepended to the available-amount tip and the fee, and used to find where the coloured span
     * starts.
     */
    private String currencySign;

    /**
     * Replaced by each non-empty card list from the server; its indexes line up with
     * bankCardLabels, which has one extra "add" entry at the end.
     */
    private Container<AbroadCard> bankCards = new Container<AbroadCard>();
    private ArrayList<CharSequence> bankCardLabels = new ArrayList<CharSequence>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for 60000 ms with a tick each 1000 ms, so the button counts down whole seconds.
        sendCodeTimer = new SendCodeTimer(60000, 1000);
        setContentView(R.layout.act_withdraw_cash_apply_usa);

        // Without extras no view is bound and nothing is loaded, so the screen shows only the bare
        // layout.
        if (getIntent().getExtras() != null) {
            currencySign = getIntent().getExtras().getString("currencySign");
            initViews();
            loadAccountInfo();
            // Starts the load chain; the member callback decides whether cards and limits are
            // fetched.
            apiService.getMemberInfo(buildTokenParams(), createMemberCallback());
        }

    }

    private void initViews() {

        tipText = (TextView) findViewById(R.id.tip_cash);
        expensesAmountTv = (TextView) findViewById(R.id.expenses_amount_tv);
        expensesNoteTv = (TextView) findViewById(R.id.expenses_note_tv);

        checkingContentTv = (TextView) findViewById(R.id.checking_content_tv);
        checkingTypeTv = (TextView) findViewById(R.id.checking_type_tv);
        // This toggle is only visible when both a mobile number and an email exist.
        checkingTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyTypeDialog();
            }
        });

        bankCardSpinner = (Spinner) findViewById(R.id.bank_card_sp);
        bankCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the last entry opens the add-card screen
                if (((String) parent.getSelectedItem()).contains("添加")) {
                    startActivityForResult(new Intent(ActWithdrawCashApplyUSA.this, ActWithdrawCashAddAbroadCard.class),
                            3021);
                } else {
                    // Labels are built in the same order as bankCards, so position indexes the
                    // card directly; the add entry is matched by text first, so its extra index
                    // never reaches get.
                    if (bankCards.size() > 0) {
                        selectedCardId = bankCards.get(position).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        cashMoneyEt = (EditText) findViewById(R.id.cash_money_et);
        cashMoneyEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // allow at most two decimal places
                String text = s.toString();
                int index = text.indexOf(".");
                // Example: "12.345" has the dot at 2 and 3 digits after it, so the character at 5
                // is deleted, giving "12.34". The deletion fires this watcher again, so a pasted
                // "1.23456" is trimmed one digit per pass until two remain. A leading dot (index
                // 0) is not checked.
                if (index > 0 && (text.length() - index - 1) > 2) {
                    s.delete(index + 3, index + 4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        payPasswordEt = (EditText) findViewById(R.id.pay_password_et);
        securityCodeEt = (EditText) findViewById(R.id.security_code_et);
        findViewById(R.id.expenses_tip_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fee explanation page in the in-app web screen.
                startActivity(new Intent(ActWithdrawCashApplyUSA.this, ActWeb.class)
                        .putExtra("link", apiService.getWithdrawFeeLink()));
            }
        });

        findViewById(R.id.scan_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActWithdrawCashApplyUSA.this, ActModifyTradingPwd.class));
            }
        });

        findViewById(R.id.send_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = buildTokenParams();
                // The channel follows the current verifyType, so switching in the dialog before
                // sending changes where the code goes.
                if (verifyType == 0) {
                    params.put("verify_by", "mobile");
                } else {
                    params.put("verify_by", "email");
                }
                // On success the callback stores sentCode and starts the countdown that disables
                // this button.
                apiService.sendSecurityCode(params, createSmsCallback());
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order (amount, pay password, code), and only the first
                // empty one gets an error.
                if (cashMoneyEt.length() > 0) {
                    if (payPasswordEt.length() > 0) {
                        if (securityCodeEt.length() > 0) {
                            // When a code was requested on this screen, the typed code must match
                            // it locally before the request is sent; when none was requested, the
                            // request goes out without that check.
                            if (!TextUtils.isEmpty(sentCode)) {
                                if (Md5Util.md5(securityCodeEt.getText().toString()).equals(sentCode)) {
                                    RequestParams params = buildTokenParams();
                                    params.put("amount", cashMoneyEt.getText().toString());
                                    // The pay password is sent as its MD5, while the security code
                                    // is sent as typed.
                                    params.put("paypassword", Md5Util.md5(payPasswordEt.getText().toString()));
                                    params.put("security_code", securityCodeEt.getText().toString());
                                    // The card id comes from the spinner; 0 if no card has been
                                    // selected yet.
                                    params.put("acid", selectedCardId);
                                    apiService.withdrawAbroad(params, createWithdrawCallback());
                                } else {
                                    Toast.makeText(ActWithdrawCashApplyUSA.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                RequestParams params = buildTokenParams();
                                params.put("amount", cashMoneyEt.getText().toString());
                                params.put("paypassword", Md5Util.md5(payPasswordEt.getText().toString()));
                                params.put("security_code", securityCodeEt.getText().toString());
                                params.put("acid", selectedCardId);
                                apiService.withdrawAbroad(params, createWithdrawCallback());
                            }

                        } else {
                            securityCodeEt.setError(getResources().getString(R.string.security_code_error));
                        }
                    } else {
                        payPasswordEt.setError(getResources().getString(R.string.pay_password_error));
                    }
                } else {
                    cashMoneyEt.setError(getResources().getString(R.string.cash_money_error));
                }
            }
        });
    }

    /**
     * Three cases: both contacts show the toggle and start on the masked mobile with verifyType
     * left at 0; mobile only forces 0; email only forces 1. With neither, the view is left
     * unchanged.
     */
    private void loadAccountInfo() {
        User user = UserPrefs.getUser(prefs);
        mobile = user.getMobile();
        email = user.getEmail();
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(email)) {
            checkingTypeTv.setVisibility(View.VISIBLE);
            checkingContentTv.setText(DataMaskUtils.maskMiddle(mobile));
        } else if (!TextUtils.isEmpty(mobile)) {
            checkingTypeTv.setVisibility(View.GONE);
            checkingContentTv.setText(DataMaskUtils.maskMiddle(mobile));
            verifyType = 0;
        } else if (!TextUtils.isEmpty(email)) {
            checkingTypeTv.setVisibility(View.GONE);
            checkingContentTv.setText(DataMaskUtils.maskEmail(email));
            verifyType = 1;
        }
    }

    /**
     * Option 0 is the masked mobile and option 1 the masked email, matching verifyType. A tap
     * applies the choice at once; the positive button only closes the dialog.
     */
    private void showVerifyTypeDialog() {
        final String[] options = {
                DataMaskUtils.maskMiddle(mobile), DataMaskUtils.maskEmail(email)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择验证方式");
        builder.setSingleChoiceItems(options, verifyType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                verifyType = item;
                checkingContentTv.setText(options[item]);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private MemberHandler createMemberCallback() {
        return new MemberHandler() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onMember(Member m) {
                if (m != null) {
                    // Any one of a missing name, a missing identity card or no pay password sends
                    // the user to the edit screen. Its result comes back as 2012.
                    if (TextUtils.isEmpty(m.getRealName()) || TextUtils.isEmpty(m.getIdentityCard())
                            || !m.isPayPasswordExist()) {
                        startActivityForResult(new Intent(ActWithdrawCashApplyUSA.this, ActMemberInfoEdit.class)
                                .putExtra("member", m),
                                2012);
                    } else {
                        // Cards and withdrawal limits are fetched as two independent requests,
                        // each with its own callback.
                        apiService.getAbroadCards(buildTokenParams(), createBankCardCallback());
                        apiService.getWithdrawInfo(buildTokenParams(), createWithdrawInfoCallback());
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

    private CardCallback createBankCardCallback() {
        return new CardCallback() {

            @Override
            public void onResult(Container<AbroadCard> abroadCards) {
                if (abroadCards != null && abroadCards.size() > 0) {
                    bankCards = abroadCards;
                    bankCardLabels.clear();
                    for (AbroadCard card : abroadCards) {
                        // Each label is the SWIFT code, two spaces, then the account number.
                        bankCardLabels.add(card.getSwift() + "  " + card.getUsernumber());
                    }
                    // Kept last so the spinner listener can tell it from a card.
                    bankCardLabels.add("添加银行卡");
                    ArrayAdapter<CharSequence> bankCardAdapter = new ArrayAdapter<CharSequence>(
                            ActWithdrawCashApplyUSA.this, R.layout.item_spinner_bank_card, bankCardLabels);
                    bankCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bankCardSpinner.setAdapter(bankCardAdapter);
                    // Selecting index 0 fires the listener, so selectedCardId becomes the first
                    // card's id.
                    bankCardSpinner.setSelection(0);
                } else {
                    // With no cards the user must add one first; the 3021 result reloads the list.
                    startActivityForResult(new Intent(ActWithdrawCashApplyUSA.this, ActWithdrawCashAddAbroadCard.class)
                            .putExtra("isfirstadd", true),
                            3021);
                }
            }

            @Override
            public void onError(ApiException error) {
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }

        };
    }

    private SecurityCodeResponseHandler createSmsCallback() {
        return new SecurityCodeResponseHandler() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void handleSecurityCode(String securityCode) {
                sentCode = securityCode;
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

    /**
     * Each tick greys and disables the send button and shows the remaining seconds; on finish the
     * label, style and enabled state are restored.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ((Button) findViewById(R.id.send_code_btn)).setText(R.string.send_captcha);
            ((Button) findViewById(R.id.send_code_btn)).setBackgroundResource(R.drawable.btn_corner_green_selector);
            findViewById(R.id.send_code_btn).setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ((Button) findViewById(R.id.send_code_btn)).setText(millisUntilFinished / 1000 + " 秒");
            ((Button) findViewById(R.id.send_code_btn))
                    .setBackgroundResource(R.drawable.unclick_corner_button_default);
            findViewById(R.id.send_code_btn).setEnabled(false);
        }
    }

    private WithdrawUSADetailHandler createWithdrawInfoCallback() {
        return new WithdrawUSADetailHandler() {

            @Override
            public void onResult(WithdrawUSA withdraw) {
                if (withdraw != null) {
                    // Example: sign "$" and 100 available give "提示：本次可提现$100元". The span runs from
                    // the sign to length - 1, so "$100" is coloured and the last character is not.
                    String str = "提示：本次可提现" + currencySign + withdraw.getAvailableCashes() + "元";
                    SpannableString spannableString = new SpannableString(str);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(
                            R.color.orange_default));
                    spannableString.setSpan(colorSpan, str.indexOf(currencySign), str.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tipText.setText(spannableString);
                    // The fee is shown with the same currency sign as the tip.
                    expensesAmountTv.setText(currencySign + withdraw.getFee());
                    expensesNoteTv.setText(withdraw.getNotes());
                }
            }

            @Override
            public void onError(ApiException error) {
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }
        };
    }

    private WithdrawUSAHandler createWithdrawCallback() {
        return new WithdrawUSAHandler() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onResult(WithdrawUSA withdrawUsa) {
                // A null result opens nothing; the progress dialog is still closed in onFinish.
                if (withdrawUsa != null) {
                    startActivityForResult(
                            new Intent(ActWithdrawCashApplyUSA.this, ActWithdrawCashResultUSA.class)
                                    .putExtra("withdrawUSA", withdrawUsa),
                            3011);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sub-screens are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The result screen was confirmed, so this screen closes and passes RESULT_OK on to
            // its own caller.
            if (requestCode == 3011) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == 3021) {
                // A card was added, so the spinner list is rebuilt from the server.
                apiService.getAbroadCards(buildTokenParams(), createBankCardCallback());
            } else if (requestCode == 2012 && data != null) {
                Member m = (Member) data.getSerializableExtra("member");
                if (m != null) {
                    if (m.isPayPasswordExist()) {
                        apiService.getAbroadCards(buildTokenParams(), createBankCardCallback());
                        apiService.getWithdrawInfo(buildTokenParams(), createWithdrawInfoCallback());
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One dialog is created lazily and reused by every request callback; it can be cancelled by
     * the user.
     */
    protected ProgressDialog showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Dismissing after the window is gone can throw IllegalArgumentException, which is swallowed
     * so a late callback does not crash.
     */
    protected void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks, which would otherwise look up views of a destroyed activity.
        sendCodeTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can track this screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
