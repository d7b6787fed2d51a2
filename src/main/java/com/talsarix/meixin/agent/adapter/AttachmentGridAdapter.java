/*
 * Shows a fixed grid of four attachment choices, each cell pairing a text label with a selector
 * drawable taken from the same index of two parallel arrays. getCount follows the label array, so
 * the icon array must keep the same length and order. Cells are inflated once and then recycled
 * through a ViewHolder kept in the view tag.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;

public class AttachmentGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	/**
	 * Index i here belongs with index i in icons; adding an entry to one array without the other
	 * breaks getView.
	 */
	private String[] labels = { "照片", "相机", "多媒体", "位置" };
	
	private int[] icons =  { R.drawable.btn_attachment_photo_selector, R.drawable.btn_attachment_camera_selector, 
			R.drawable.btn_attachment_multimedia_selector, R.drawable.btn_attachment_position_selector };
	
	
	public AttachmentGridAdapter(Context context) {
		super();
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id (an Integer) for the cell, not its label.
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            // A null parent is passed, so the root layout params from the XML are not applied to
            // the cell.
            convertView = inflater.inflate(R.layout.item_attachment_grid, null);
            
            holder = new ViewHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image);
            
            convertView.setTag(holder);
        } else {
            // A recycled cell already holds its holder from the first inflate, so the lookups are
            // skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.labelView.setText(labels[position]);
        holder.iconView.setImageResource(icons[position]);
        return convertView;
	}
	
	static class ViewHolder {
		TextView labelView;
		ImageView iconView;
	}

}
