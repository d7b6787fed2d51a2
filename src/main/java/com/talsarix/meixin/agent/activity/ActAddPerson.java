package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.UserListAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.UserRecommend;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.MemberListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * Finds people to add: the recommended people first, then whoever a search by mobile, e-mail or
 * nickname finds. A row opens that person's profile, where the friend request is sent.
 */
public class ActAddPerson extends BaseActivity {

    private UserListAdapter adapter;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_person);

        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new UserListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserRecommend user = (UserRecommend) parent.getItemAtPosition(position);
                startActivity(new Intent(ActAddPerson.this, ActPersonProfile.class).putExtra("id", user.getId()));
            }
        });

        searchText = (EditText) findViewById(R.id.search_text);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchText.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    RequestParams params = buildTokenParams();
                    params.put("keyword", keyword);
                    apiService.getSearchFriend(params, createListHandler(true));
                }
            }
        });

        apiService.getDefaultFriend(buildTokenParams(), createListHandler(false));
    }

    private MemberListHandler createListHandler(final boolean searching) {
        return new MemberListHandler() {
            @Override
            public void onResult(Container<UserRecommend> users) {
                adapter.setItems(users);
                if (searching && users.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "没有找到该用户", Toast.LENGTH_SHORT).show();
                }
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
