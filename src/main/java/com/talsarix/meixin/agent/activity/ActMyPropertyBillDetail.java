/*
 * Shows the entries of one bill. The bill id comes from the "id" extra, and apiService.getBills
 * fetches a container of PropertyBills. The callback then either fills the list adapter or shows
 * an empty tip. Tapping a row hands that PropertyBills to ActMyPropertySubBillDetail. The
 * startTime and billId set in onCreate are reported through trackEventWithId when the screen is
 * destroyed.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.PropertyBillAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.PropertyBills;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.BillListHandler;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class ActMyPropertyBillDetail extends BaseActivity {
    private ListView listView;
    private View emptyView;
    private PropertyBillAdapter adapter;
    private int billId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_bill_detail);

        // Taken before the views and request so the tracked span in onDestroy covers the whole
        // visit.
        startTime = System.currentTimeMillis();
        // Must run before the request is sent, because the load callback writes into adapter,
        // listView and emptyView.
        initViews();

        if (getIntent().getExtras() != null) {
            billId = getIntent().getExtras().getInt("id");
            // getInt gives 0 when "id" is absent, so 0 means no bill: no request is made and the
            // list stays blank without the empty tip.
            if (billId != 0) {
                apiService.getBills(buildTokenParams(), billId, createLoadCallback());
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);

        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂无明细");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row object comes from PropertyBillAdapter. The sub-bill screen reads it back
                // with getSerializable under the same "MyPropertyBills" key, so both keys must
                // match.
                PropertyBills bill = (PropertyBills) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(ActMyPropertyBillDetail.this, ActMyPropertySubBillDetail.class);
                intent.putExtra("MyPropertyBills", bill);
                startActivity(intent);
            }
        });

        adapter = new PropertyBillAdapter(this);
        listView.setAdapter(adapter);
    }

    private BillListHandler createLoadCallback() {
        return new BillListHandler() {
            @Override
            public void onFinish() {
                findViewById(R.id.progress).setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onBills(Container<PropertyBills> bills) {
                // The empty view is attached only once a result with no rows arrives. Attaching it
                // in initViews would show the tip during loading, while the adapter is still
                // empty.
                if (bills != null && bills.size() > 0) {
                    adapter.setData(bills);
                } else {
                    listView.setEmptyView(emptyView);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Only the error code is shown; the list keeps whatever it had.
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including when billId stayed 0 because no id was passed.
        trackEventWithId("income_detail", billId, startTime, new FriendRequestHandler());
    }
}
