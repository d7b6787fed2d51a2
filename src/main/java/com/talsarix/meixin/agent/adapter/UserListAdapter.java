/*
 * Shows recommended users, each with a nickname, an avatar and an optional second line taken from
 * getDName. Rows are recycled through a view holder. Every field is reset on each bind, so values
 * from a row's previous user never stay behind. Avatars load through Universal Image Loader, with
 * the default avatar for loading, empty and failed states.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.UserRecommend;

public class UserListAdapter extends EntityListAdapter<UserRecommend> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public UserListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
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
        UserViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row layout's declared
            // layout params.
            convertView = inflater.inflate(R.layout.item_user_list, parent, false);

            holder = new UserViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageViewIdle);
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.motto = (TextView) convertView.findViewById(R.id.textViewMotto);
            // The section view is looked up but never set during binding.
            holder.section = (TextView) convertView.findViewById(R.id.textViewSection);

            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        UserRecommend user = (UserRecommend) getItem(position);
        // An empty nickname or avatar URL clears the recycled view's earlier content.
        if (!TextUtils.isEmpty(user.getNickName())) {
            holder.name.setText(user.getNickName());
        } else {
            holder.name.setText("");
        }

        // An empty avatar URL skips the loader entirely.
        if (!TextUtils.isEmpty(user.getHeaderImageUrl())) {
            imageLoader.displayImage(user.getHeaderImageUrl(), holder.avatar, displayOptions);
        } else {
            // Cancelling first stops a still-pending load for the row's previous user from
            // replacing the default avatar set next.
            imageLoader.cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.default_f_avatar);
        }

        // The second line is removed from layout when empty and made visible again for users that
        // have a value.
        if (TextUtils.isEmpty(user.getDName())) {
            holder.motto.setVisibility(View.GONE);
        } else {
            holder.motto.setVisibility(View.VISIBLE);
            holder.motto.setText(user.getDName());
        }

        return convertView;
    }

    static class UserViewHolder {
        ImageView avatar;
        TextView name;
        TextView motto;
        TextView section;
    }

    @Override
    public void setItems(Container<UserRecommend> items) {
        super.setItems(items);
    }
}
