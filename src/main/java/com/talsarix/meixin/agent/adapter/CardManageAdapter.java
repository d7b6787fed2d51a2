/*
 * Lists bank cards, each showing the bank name, a masked card number and an optional delete
 * button. Rows come from the EntityListAdapter base through setData and are recycled via a
 * ViewHolder. Taps on delete reach OnCardDeleteListener through one shared click listener. That
 * listener reads the card from the button's tag, which getView rewrites on every bind. setEditMode
 * toggles delete buttons on all rows.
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
import com.talsarix.meixin.agent.util.DataMaskUtils;

public class CardManageAdapter extends EntityListAdapter<AbroadCard> {
	
	/**
	 * True hides the delete button on every row.
	 */
	private boolean hideDelete;
	private Context context = null;
	
	private OnCardDeleteListener deleteListener;
	
	public interface OnCardDeleteListener {
		public void onDelete(AbroadCard card);
	}
	
	public CardManageAdapter(Context context, OnCardDeleteListener listener, boolean hideDelete) {
		super(context);
		this.context = context;
		this.deleteListener = listener;
		this.hideDelete = hideDelete;
	}
	
	/**
	 * Passing true hides the delete buttons. The list is redrawn so visible rows update
	 * immediately.
	 */
	public void setEditMode(boolean hideDelete) {
		this.hideDelete = hideDelete;
		notifyDataSetChanged();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card_manage, null);

            holder = new ViewHolder();
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.cardNameView = (TextView) convertView.findViewById(R.id.card_name_tv);
            holder.bankNumberView = (TextView) convertView.findViewById(R.id.bank_number_tv);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        AbroadCard card = getItem(position);
        if(card != null) {
        	// Each text is set to "" when its field is empty. Otherwise a recycled row would still
        	// show the previous card's value.
        	if(!TextUtils.isEmpty(card.getBankName())) {
        		holder.cardNameView.setText(card.getBankName());
        	} else {
        		holder.cardNameView.setText("");
        	}
        	if(!TextUtils.isEmpty(card.getUsernumber())) {
        		// The number is shown only after DataMaskUtils.maskIdNumber transforms it; the raw
        		// value never reaches the view.
        		holder.bankNumberView.setText(DataMaskUtils.maskIdNumber(card.getUsernumber()));
        	} else {
        		holder.bankNumberView.setText("");
        	}
        	if (!this.hideDelete) {
        		holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
            	holder.deleteButton.setVisibility(View.GONE);
            }
        
    		// The card is stored on the button so the shared clickListener can tell which card to
    		// delete.
    		holder.deleteButton.setTag(card);
    		holder.deleteButton.setOnClickListener(clickListener);
        }

        return convertView;
    }
	
	@Override
	public void setData(Container<AbroadCard> container) {
		super.setData(container);
	}
	
	/**
	 * Does nothing when no listener was given.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(deleteListener != null) {
        	   deleteListener.onDelete((AbroadCard)v.getTag());
        	}
        }
    };
    
	static class ViewHolder {
		public ImageView deleteButton;
		public TextView cardNameView;
		public TextView bankNumberView;
	}
    
}
