/*
 * Lists message groups per person. Each row shows the group's avatar, its title and a GridView of
 * the group's images, filled through a new PictureImageAdapter. Avatars load through the Universal
 * Image Loader singleton, using one set of options built in the constructor and shared by all
 * rows. setGroups replaces the list and invalidates the view; until it is called the count is
 * zero.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;

import java.util.List;

/**
 * Person Picture List Adapter
 */
public class PersonPictureAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<Container<Message2>> groups;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public PersonPictureAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // popup_avatar_default is shown while loading, for an empty URI and on failure. RGB_565
        // stores 2 bytes per pixel instead of 4 and has no alpha channel. The displayer rounds
        // corners with a 130-pixel radius and no margin.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.popup_avatar_default)
                .showImageForEmptyUri(R.drawable.popup_avatar_default)
                .showImageOnFail(R.drawable.popup_avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(130, 0))
                .build();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return groups == null ? true : groups.isEmpty();
    }

    public void setGroups(List<Container<Message2>> groups) {
        this.groups = groups;
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_person_list, null);
            holder = new PersonHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            holder.titleView = (TextView) convertView.findViewById(R.id.picture_title);
            holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (PersonHolder) convertView.getTag();
        }

        Container<Message2> group = groups.get(position);
        // Runs on every bind, recycled rows included, so each row's avatar follows the group now
        // at its position.
        imageLoader.displayImage(group.getAvatarUrl(), holder.avatarView, displayOptions);
        holder.titleView.setText(group.getTitle());

        // Rebuilt per bind so that a recycled row's grid shows this group's images, not those of
        // the row's previous group.
        PictureImageAdapter adapter = new PictureImageAdapter(context, group);
        holder.gridView.setAdapter(adapter);

        return convertView;
    }

    static class PersonHolder {
        ImageView avatarView;
        TextView titleView;
        GridView gridView;
    }

}
