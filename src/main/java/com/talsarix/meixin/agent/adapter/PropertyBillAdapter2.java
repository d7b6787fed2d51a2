/*
 * Binds each Bill of the list held by EntityListAdapter to a row of item_my_property_bill, reusing
 * recycled rows through a holder stored in the row's tag. The amount is printed after "$" and
 * coloured by its sign.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Bill;

/**
 * Adapter that shows the line items of one month's property bill, one Bill per row: time,
 * description and amount, in the row layout of PropertyBillAdapter.
 */
public class PropertyBillAdapter2 extends EntityListAdapter<Bill> {
    private LayoutInflater inflater;
    private Context context;

    public PropertyBillAdapter2(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BillViewHolder holder;

        // A row is inflated only when none is recycled; its three TextViews are looked up once and
        // kept in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            // Inflated with a null parent, so the parent's layout params are not applied to the
            // root.
            convertView = inflater.inflate(R.layout.item_my_property_bill, null);
            holder = new BillViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (TextView) convertView.findViewById(R.id.contant);
            holder.costView = (TextView) convertView.findViewById(R.id.cost);
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }

        Bill bill = getItem(i);
        holder.timeView.setText(bill.getTime());
        holder.contentView.setText(bill.getContent());
        // The double is appended unformatted: 12.5 shows "$12.5", 12 shows "$12.0" and -3 shows
        // "$-3.0".
        holder.costView.setText("$" + bill.getExpense());
        // As in PropertyBillAdapter: income is orange, zero and expenses are dark grey.
        if (bill.getExpense() > 0) {
            // Both branches set a colour because a recycled row still carries the colour of the
            // row it last showed.
            holder.costView.setTextColor(context.getResources().getColor(R.color.orange_default));
        } else {
            holder.costView.setTextColor(context.getResources().getColor(R.color.dark_grey));
        }

        return convertView;
    }

    /**
     * Caches one row's three text views; lives in the row's tag.
     */
    static class BillViewHolder {
        TextView timeView;
        TextView contentView;
        TextView costView;
    }
}
