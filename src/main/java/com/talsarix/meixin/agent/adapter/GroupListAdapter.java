package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;

/**
 * Group list rows showing the avatar and the group name followed by its member count.
 */
public class GroupListAdapter extends EntityListAdapter<Group> {

	private LayoutInflater inflater;
	private d_2 imageLoader;
	private c_2 avatarOptions;
	
	public GroupListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		imageLoader = d_2.a();
		// Uses the group default avatar drawable rather than the user one.
		avatarOptions = new c_2.a_2()
                .a(R.drawable.default_g_avatar)
                .b(R.drawable.default_g_avatar)
                .c(R.drawable.default_g_avatar)
                .b(true)
                .c(true)
                .d(true)
                .a(new com.e.a.b.c.d())
                .a();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
        if (convertView == null) {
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
        imageLoader.a(group.getAvatar(), holder.avatar, avatarOptions);
        // Name and member count share one text view, so a group "Sales" with 12 members shows
        // "Sales(12)".
        holder.nameView.setText(group.getName() + "(" + group.getMembersCount() + ")");
        
        return convertView;
	}
	
	@Override
	public void setData(Container<Group> container) {
		super.setData(container);
	}
	
	static class ViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView countView;
	}
	
}
