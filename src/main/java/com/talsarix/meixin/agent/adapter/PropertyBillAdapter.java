/*
 * Shows a list of monthly property income bills. Each row shows the bill's month string, a label
 * built from that month, and the amount with a dollar sign, colored by whether it is positive.
 * Views are found once per inflated row and kept in BillViewHolder, stored as the row's tag.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.PropertyBills;

public class PropertyBillAdapter extends EntityListAdapter<PropertyBills> {
    private LayoutInflater inflater;
    private Context context;

    public PropertyBillAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        BillViewHolder holder = null;

        if (convertView == null) {
            // With a null parent, the root element's layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_my_property_bill, null);
            holder = new BillViewHolder();
            holder.timeView = (TextView)convertView.findViewById(R.id.time);
            holder.contentView = (TextView)convertView.findViewById(R.id.contant);
            holder.costView = (TextView)convertView.findViewById(R.id.cost);
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder)convertView.getTag();
        }

        PropertyBills bills = (PropertyBills)getItem(i);

        if (!TextUtils.isEmpty(bills.getMonth())) {
            holder.timeView.setText(bills.getMonth());
            holder.contentView.setGravity(Gravity.CENTER);
            // The label keeps the text after the first '-'. With no '-', indexOf gives -1, so
            // substring(0) keeps the whole month string.
            holder.contentView.setText(bills.getMonth().substring(bills.getMonth().indexOf("-") + 1) + "月房产收益");
        } else {
            // An empty month clears both texts, so a reused row does not keep another bill's
            // month.
            holder.timeView.setText("");
            holder.contentView.setText("");
        }

        holder.costView.setText("$" + bills.getPrice());
        // Only positive amounts are orange; zero and negative amounts are dark grey.
        if (bills.getPrice() > 0) {
            holder.costView.setTextColor(context.getResources().getColor(R.color.orange_default));
        } else {
            holder.costView.setTextColor(context.getResources().getColor(R.color.dark_grey));
        }

        return convertView;
    }

    @Override
    public void setData(Container<PropertyBills> propertyBillsContainer) {
        super.setData(propertyBillsContainer);
    }

    static class BillViewHolder {
        TextView timeView;
        TextView contentView;
        TextView costView;
    }
}
