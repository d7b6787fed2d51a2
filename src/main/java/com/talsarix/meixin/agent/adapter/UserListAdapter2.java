/*
 * Lists users alphabetically with a section header before the first user of each sort letter, and
 * implements SectionIndexer for fast scroll. setData passes the container to the base adapter and
 * also keeps a reference for the section lookups. getView asks getSectionForPosition for the row's
 * letter code, then checks getPositionForSection to see if the row is the first one with that
 * code. Both lookups read the stored container, so setData must run before any row is bound.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

import java.util.Locale;

public class UserListAdapter2 extends EntityListAdapter<User> implements SectionIndexer {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions avatarOptions;
    /**
     * Stays null until setData runs; the section methods dereference it.
     */
    private Container<User> users = null;

    public UserListAdapter2(Context context) {
    	super(context);
    	
        inflater = LayoutInflater.from(context);
        
        imageLoader = ImageLoader.getInstance();

        // The friend placeholder covers loading, an empty URI and failure, so users without
        // avatars still get an image.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_list, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageViewIdle);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.mottoView = (TextView) convertView.findViewById(R.id.textViewMotto);
            viewHolder.sectionView = (TextView) convertView.findViewById(R.id.textViewSection);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(user.getDisplayName());
        imageLoader.displayImage(user.getAvatar(), viewHolder.avatar, this.avatarOptions);
        // The motto is hidden when empty, and visibility is reset either way, so recycled rows do
        // not keep a stale state.
        if (TextUtils.isEmpty(user.getSign())) {
        	viewHolder.mottoView.setVisibility(View.GONE);
        } else {
        	viewHolder.mottoView.setVisibility(View.VISIBLE);
        	viewHolder.mottoView.setText(user.getSign());
        }
        
        int section = getSectionForPosition(position);
        // Only the first row of a section shows the header. With sort keys "a", "b", "b", rows 0
        // and 1 show headers and row 2 does not. The header text is the full sort string.
        if (position == getPositionForSection(section)) {
        	viewHolder.sectionView.setVisibility(View.VISIBLE);
        	viewHolder.sectionView.setText(user.getSort());
        } else {
        	viewHolder.sectionView.setVisibility(View.GONE);
        }

        return convertView;
    }
    
	@Override
	public void setData(Container<User> container) {
		super.setData(container);
		this.users = container;
	}
	
	/**
	 * Scans from the top for the first user whose upper-cased first sort character equals the
	 * section code. Returns -1 when none matches. This is linear in the list size on each call,
	 * and getView calls it for every row.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (users.get(i).getSort().toUpperCase(Locale.getDefault()).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the upper-cased first sort character, so a key of "B"
		// gives 66; an empty sort key throws.
		return users.get(position).getSort().toUpperCase(Locale.getDefault()).charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied, so the fast-scroll indicator has no letters to show.
		return null;
	}
	
    static class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView mottoView;
        TextView sectionView;
    }

}
