/*
 * Lists the sub-bills of one PropertyBills object passed in by ActMyPropertyBillDetail under
 * "MyPropertyBills", using PropertyBillAdapter2. It reuses the act_bill_detail layout but makes no
 * network request and sets no empty tip. Views are wired only when the bill carries at least one
 * item; otherwise listView and adapter stay null and the list stays blank.
 */
package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.PropertyBillAdapter2;
import com.talsarix.meixin.agent.entity.Bill;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.PropertyBills;

public class ActMyPropertySubBillDetail extends BaseActivity {
    private ListView listView;
    private PropertyBillAdapter2 adapter;

    private PropertyBills bill;
    private Container<Bill> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_bill_detail);

        if (getIntent().getExtras() != null) {
            // Read with the same key the bill list screen used when starting this one.
            bill = (PropertyBills) getIntent().getExtras().getSerializable("MyPropertyBills");
            if (bill != null) {
                items = bill.getBills();

                // A null or empty item container skips initViews, so no adapter is ever set.
                if (items != null && items.size() > 0) {
                    initViews();
                }
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new PropertyBillAdapter2(this);
        // The data is set before the adapter is attached, so the first layout pass already has
        // rows.
        adapter.setData(items);
        listView.setAdapter(adapter);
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
}
