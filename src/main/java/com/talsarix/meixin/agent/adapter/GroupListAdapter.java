/*
 * Lists groups, each row showing the group avatar and its name with the member count. Rows come
 * from the EntityListAdapter base through setData and are recycled through a ViewHolder in the
 * view tag. Avatars load through the shared ImageLoader. The group placeholder is shown while
 * loading, for an empty URI and on failure, so a recycled row never keeps another group's picture.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;

public class GroupListAdapter extends EntityListAdapter<Group> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;
	
	public GroupListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and EXIF orientation is applied.
		avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_g_avatar)
                .showImageForEmptyUri(R.drawable.default_g_avatar)
                .showImageOnFail(R.drawable.default_g_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the row's root layout params from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.select_group_list_row, null);
            
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageViewIdle);
            holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            holder.countView = (TextView) convertView.findViewById(R.id.textViewCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Group group = getItem(position);
        // The placeholder options also cover a null avatar, so rows without a picture show the
        // default group image.
        imageLoader.displayImage(group.getAvatar(), holder.avatar, avatarOptions);
        // The count is added to the name, so a group named "Team" with 5 members shows "Team(5)".
        holder.nameView.setText(group.getName() + "(" + group.getMembersCount() + ")");
        
        return convertView;
	}
	
	@Override
	public void setData(Container<Group> container) {
		super.setData(container);
	}
	
	/**
	 * Caches the row's views so they are looked up once per inflated view.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView countView;
	}
	
}
