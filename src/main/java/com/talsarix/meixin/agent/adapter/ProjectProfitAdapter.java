/*
 * Lists Income entries as rows that reuse the account-bill row layout, each showing the date, a
 * fixed label and the amount prefixed by a currency sign. The sign comes from the Currency passed
 * to setSummary. setSummary must therefore be called before the list is drawn, because getView
 * reads it for every row.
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
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.Income;

public class ProjectProfitAdapter extends EntityListAdapter<Income> {
	private Currency summary;
	private Context context;
	private LayoutInflater inflater;

	public void setSummary(Currency summary) {
		this.summary = summary;
	}

	public ProjectProfitAdapter(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectProfitViewHolder holder;

		if (convertView == null) {
			// The layout and view ids are the same as in the account bill rows, so both lists look
			// alike.
			convertView = inflater.inflate(R.layout.item_my_account_bill, null);

			holder = new ProjectProfitViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.contentView = (TextView) convertView.findViewById(R.id.contant);
			holder.amountView = (TextView) convertView.findViewById(R.id.cost);
			convertView.setTag(holder);
		} else {
			holder = (ProjectProfitViewHolder) convertView.getTag();
		}

		Income item = getItem(position);

		if (!TextUtils.isEmpty(item.getDate())) {
			holder.timeView.setText(item.getDate());
		} else {
			holder.timeView.setText("");
		}
		// The middle column always shows this fixed label, whatever the Income item holds.
		holder.contentView.setText("项目收益");
		holder.contentView.setGravity(Gravity.CENTER);
		holder.amountView.setText(summary.getSign() + item.getAmount());
		// Only a positive amount turns green; an amount of 0 or any negative value shows dark
		// grey.
		if (item.getAmount() > 0) {
			holder.amountView.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			holder.amountView.setTextColor(context.getResources().getColor(R.color.dark_grey));
		}
		return convertView;
	}

	@Override
	public void setData(Container<Income> container) {
		super.setData(container);
	}

	static class ProjectProfitViewHolder {
		TextView timeView;
		TextView contentView;
		TextView amountView;
	}
}
