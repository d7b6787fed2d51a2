/*
 * Renders each AbroadCard from the inherited entity list as one row of item_abroad_card_list.
 * Inflated rows are reused through a BankCardHolder kept in the view tag. setEntities hands the
 * container to EntityListAdapter, and getView reads cards back with getItem.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Container;

/**
 * Bank Card List Adapter
 */
public class BankCardAdapter extends EntityListAdapter<AbroadCard> {

    private Context context;
    private LayoutInflater inflater;

    public BankCardAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag avoids repeating the findViewById lookups.
        BankCardHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_abroad_card_list, null);
            holder = new BankCardHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bank_name_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_iv);
            convertView.setTag(holder);
        } else {
            holder = (BankCardHolder) convertView.getTag();
        }
        AbroadCard abroadCard = (AbroadCard) getItem(position);
        if (abroadCard != null) {
            // The label is the username followed directly by the user number, with no separator:
            // username "Li" and number "6222" read "Li6222". A null card or an empty username
            // writes nothing.
            if (!TextUtils.isEmpty(abroadCard.getUsername())) {
                holder.nameView.setText(abroadCard.getUsername() + abroadCard.getUsernumber());
            }
        }
        return convertView;
    }

    @Override
    public void setEntities(Container<AbroadCard> entities) {
        super.setEntities(entities);
    }

    static class BankCardHolder {
        TextView nameView;
        ImageView selectIcon;
    }
}
