/*
 * Shows group members as avatar tiles, along with two placeholder entries, user ids -1 and -2,
 * that show fixed add and minus icons. setEditable switches edit mode and rebinds the rows. In
 * edit mode each real member shows a delete button, and its click passes the member from the
 * button's tag to OnMemberRemoveListener. Avatars load through the shared ImageLoader, with
 * default_f_avatar shown while loading, for an empty URL and after a failed load.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

public class MemberAvatarAdapter extends EntityListAdapter<User> {

    private LayoutInflater inflater;
    /**
     * False until setEditable is called, and read on every bind.
     */
    private boolean editable;
    private OnMemberRemoveListener listener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public MemberAvatarAdapter(Context context, OnMemberRemoveListener listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds the visible rows so the delete buttons appear or hide at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_member_avatar, parent, false);
            holder = new MemberHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.header);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder)convertView.getTag();
        }

        User member = getItem(position);
        // -1 and -2 are the add and remove buttons, not real members
        if (editable) {
            // Tag and listener are set on every bind, because a recycled button may have belonged
            // to another member or to a placeholder.
            if (member.getUserId() != -1 && member.getUserId() != -2) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setTag(member);
                holder.deleteButton.setOnClickListener(deleteListener);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            // Outside edit mode the click listener is removed, so a hidden button cannot call
            // onRemove.
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setTag(member);
            holder.deleteButton.setOnClickListener(null);
        }
        if (member.getUserId() == -1) {
            // Cancels any pending avatar load on this recycled view, so a load that finishes later
            // cannot overwrite the fixed icon.
            imageLoader.cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.btn_member_add);
            holder.name.setText("");
        } else if (member.getUserId() == -2) {
            imageLoader.cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.btn_member_minus);
            holder.name.setText("");
        } else {
            // Real members get their display name, and their avatar URL goes to the loader with
            // this adapter's options.
            holder.name.setText(member.getDisplayName());
            imageLoader.displayImage(member.getAvatar(), holder.avatar, displayOptions);
        }

        return convertView;
    }

    @Override
    public void setData(Container<User> entities) {
        super.setData(entities);
    }

    public interface OnMemberRemoveListener {

        public void onRemove(User member);
    }

    static class MemberHolder {

        ImageView avatar;
        TextView name;
        ImageButton deleteButton;
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored when the constructor was given a null listener.
            if (listener != null) {
                User member = (User)v.getTag();
                listener.onRemove(member);
            }
        }
        
    };
}
