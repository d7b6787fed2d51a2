/*
 * Renders each AccountBill as one row of date, content and amount, with the amount prefixed by the
 * constructor's string and colored by the bill's type. getView inflates item_my_account_bill only
 * when no recycled view is passed. It keeps the three TextViews in a holder stored as the view's
 * tag, then fills them from getItem(position).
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
import com.talsarix.meixin.agent.entity.AccountBill;
import com.talsarix.meixin.agent.entity.Container;

public class AccountBillAdapter extends EntityListAdapter<AccountBill> {	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Prepended as-is to each row's amount text, with no separator added.
	 */
	private String amountPrefix;
	
	public AccountBillAdapter(Context context, String amountPrefix) {
		super(context);
		this.inflater=LayoutInflater.from(context);
		this.context = context;
		this.amountPrefix = amountPrefix;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountBillViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views looked up once; later calls reach them through the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_my_account_bill, null);
			
			holder=new AccountBillViewHolder();
			holder.timeView=(TextView) convertView.findViewById(R.id.time);
			holder.contentView=(TextView) convertView.findViewById(R.id.contant);
			holder.costView=(TextView) convertView.findViewById(R.id.cost);
			convertView.setTag(holder);
		}else{
			holder=(AccountBillViewHolder) convertView.getTag();
		}
		
		AccountBill item = getItem(position);
		if(!TextUtils.isEmpty(item.getDate())){
			holder.timeView.setText(item.getDate());
		}else{
			// Recycled rows keep the previous item's text, so an empty field must be cleared
			// explicitly.
			holder.timeView.setText("");
		}
		if(!TextUtils.isEmpty(item.getContent())){
			holder.contentView.setGravity(Gravity.CENTER);
			holder.contentView.setText(item.getContent());
		}else{
			holder.contentView.setText("");
		}
		holder.costView.setText(amountPrefix+item.getAmount());
		
		// Color the amount by the bill's flow type
		if(item.getType().equals("cfa_invest")){
			// getType() must be non-null, since each check calls equals on it.
			holder.costView.setTextColor(context.getResources().getColor(R.color.green));
		}else if(item.getType().equals("cfa_withdraw")||item.getType().equals("cfa_fee")
				||item.getType().equals("cfa_earning_deduct")||item.getType().equals("cfa_transfer_out")||item.getType().equals("cfa_tax")){
			// Five outflow-style types share this color. Any type not listed falls through to
			// black_grey below.
			holder.costView.setTextColor(context.getResources().getColor(R.color.orange_default));
		}else{
			holder.costView.setTextColor(context.getResources().getColor(R.color.black_grey));
		}
		return convertView;
	}
	@Override
	public void setData(Container<AccountBill> container) {
		super.setData(container);
	}
	
	static class AccountBillViewHolder{
		TextView timeView;
		TextView contentView;
		TextView costView;
	}

}
