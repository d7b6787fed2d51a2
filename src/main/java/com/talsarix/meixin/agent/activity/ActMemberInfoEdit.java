package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Member;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.MemberHandler;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * 提现前补全实名、身份证号与交易密码。extra "member" 为当前会员信息；保存成功后以
 * RESULT_OK 返回服务器给出的 "member"。
 */
public class ActMemberInfoEdit extends BaseActivity {

	private EditText realNameEdit;
	private EditText identityCardEdit;
	private EditText payPasswordEdit;
	private Member member;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_info_edit);
		realNameEdit = (EditText) findViewById(R.id.real_name_et);
		identityCardEdit = (EditText) findViewById(R.id.identity_card_et);
		payPasswordEdit = (EditText) findViewById(R.id.pay_password_et);

		member = (Member) getIntent().getSerializableExtra("member");
		if (member != null) {
			realNameEdit.setText(member.getRealName());
			identityCardEdit.setText(member.getIdentityCard());
			// 已设置的交易密码在这里不能修改
			if (member.isPayPasswordExist()) {
				payPasswordEdit.setVisibility(View.GONE);
			}
		}

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needPassword = member == null || !member.isPayPasswordExist();
				if (realNameEdit.length() == 0) {
					realNameEdit.setError("请输入真实姓名");
				} else if (identityCardEdit.length() == 0) {
					identityCardEdit.setError("请输入身份证号");
				} else if (needPassword && payPasswordEdit.length() == 0) {
					payPasswordEdit.setError(getString(R.string.pay_password_error));
				} else {
					RequestParams params = buildTokenParams();
					params.put("realname", realNameEdit.getText().toString());
					params.put("identitycard", identityCardEdit.getText().toString());
					if (needPassword) {
						params.put("paypassword", Md5Util.md5(payPasswordEdit.getText().toString()));
					}
					apiService.putMember(params, createMemberCallback());
				}
			}
		});
	}

	private MemberHandler createMemberCallback() {
		return new MemberHandler() {
			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ActMemberInfoEdit.this);
					progressDialog.setMessage(getString(R.string.waiting));
				}
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onMember(Member data) {
				setResult(RESULT_OK, new Intent().putExtra("member", data));
				finish();
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
