/*
 * Each row starts its screen with plain startActivity, so no result comes back here, and the rows
 * can be opened in any order. Two rows are kept in fields. The old-password row is looked up and
 * wired inline in bindViews. The home button closes the menu, and onResume and onPause bracket the
 * analytics session.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talsarix.meixin.agent.R;
import com.umeng.analytics.MobclickAgent;

/**
 * A menu with three rows, each opening its own password-change screen. It holds no state of its own.
 */
public class ActPasswordManage extends BaseActivity {
    private LinearLayout modifyLoginPwdLayout;
    private LinearLayout modifyTradingPwdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_password_manage);

        // Must follow setContentView, since every lookup in bindViews reads the inflated layout.
        bindViews();
    }

    private void bindViews() {
        modifyLoginPwdLayout = (LinearLayout) findViewById(R.id.modify_pwd_login_layout);
        modifyTradingPwdLayout = (LinearLayout) findViewById(R.id.modify_pwd_trading_layout);

        modifyLoginPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActPasswordManage.this, ActModifyPwd.class));
            }
        });

        // This row is not kept in a field; its listener is attached directly to the looked-up
        // view.
        findViewById(R.id.modify_pwd_old_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActPasswordManage.this, ActModifyPwdOld.class));
            }
        });

        modifyTradingPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActPasswordManage.this, ActModifyTradingPwd.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish is called, then the item still goes on to the superclass handler.
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair for every visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
