/*
 * Lists folders of images by showing only the last path segment of each path. The list is the
 * caller's ArrayList, held by reference, so the caller must call notifyDataSetChanged itself after
 * changing it.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDirAdapter extends BaseAdapter {

	private ArrayList<String> dirPaths;
	private Context context;
	
	public ImageDirAdapter(Context context, ArrayList<String> imageDirs) {
		this.context = context;
		this.dirPaths = imageDirs;
	}
	
	@Override
	public int getCount() {
		return dirPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return dirPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the XML layout params
			// without adding the row twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_dir, parent, false);
			
			holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.itemTitle);
            
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String path = (String) getItem(position);
		// File.getName keeps the text after the last separator, so a path ending in "/DCIM/Camera"
		// shows "Camera".
		holder.titleView.setText(new File(path).getName());
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView titleView;
    }

}
