/*
 * Shows each LocationBody as a row of name and address. getView inflates item_locate only when no
 * recycled view is passed and keeps both TextViews in a LocationViewHolder set as the view's tag.
 * It then rebinds both from getItem(position) on every call.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.LocationBody;

public class LocationAdapter extends EntityListAdapter<LocationBody> {
	private LayoutInflater inflater;

	public LocationAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_locate, null);

			holder = new LocationViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);

			convertView.setTag(holder);
		} else {
			holder = (LocationViewHolder) convertView.getTag();
		}
		LocationBody location = getItem(position);

		// Both fields are set on every call, so a reused row never keeps a previous location's
		// text.
		holder.nameView.setText(location.getName());
		holder.addressView.setText(location.getAddress());
		return convertView;
	}

	@Override
	public void setData(Container<LocationBody> container) {
		super.setData(container);
	}

	static class LocationViewHolder {
		TextView nameView;
		TextView addressView;
	}
}
