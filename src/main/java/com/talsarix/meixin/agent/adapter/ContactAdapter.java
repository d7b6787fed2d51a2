/*
 * Lists users for selection, grouped by the first letter of each user's sort string. A header is
 * shown above the first user of each letter. The section index is the upper-cased first character
 * of the sort string, and getPositionForSection scans for the first user whose sort string starts
 * with that character. setItems keeps its own reference to the container because the section
 * methods read it directly. Avatars load through Universal Image Loader, with the default avatar
 * as placeholder.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

import java.util.Locale;

public class ContactAdapter extends EntityListAdapter<User> implements SectionIndexer {
    private LayoutInflater inflater;
    /**
     * The same container handed to the superclass. It is null until setItems runs, so the section
     * methods depend on setItems being called first.
     */
    private Container<User> items = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ContactAdapter(Context context) {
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
        View view = buildView(position, convertView, parent);
        return view;
    }

    private View buildView(int position, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;
        final User user = (User) getItem(position);

        if (convertView == null) {
            // Inflating against the parent without attaching keeps the layout params that the row
            // layout declares.
            convertView = inflater.inflate(R.layout.item_select_contacts, parent, false);
            holder = new ContactViewHolder();

            holder.section = (TextView) convertView.findViewById(R.id.section);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(user.getAvatar(), holder.avatar, displayOptions);
        holder.name.setText(user.getDisplayName());
        // The checkbox only mirrors the user's selected flag; this adapter never changes that
        // flag.
        holder.checkbox.setChecked(user.isSelected());

        // 分类的字母
        int section = getSectionForPosition(position);

        // 当前位置应该展示的字母分类
        if (position == getPositionForSection(section)) {
            // The header appears only on the first row of each letter. For sort strings "Alice",
            // "Andy", "Bob", rows 0 and 2 show a header and row 1 hides it. The header text is the
            // whole sort string, not just its letter.
            holder.section.setVisibility(View.VISIBLE);
            holder.section.setText(user.getSort());
        } else {
            holder.section.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void setItems(Container<User> items) {
        super.setItems(items);
        this.items = items;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * A linear scan run for every bound row. It returns -1 when no sort string starts with the
     * character. Each sort string must be non-empty for charAt(0).
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSort();
            char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The char widens to int, so "bob" gives 'B', which is 66.
     */
    @Override
    public int getSectionForPosition(int position) {
        return items.get(position).getSort().toUpperCase(Locale.getDefault()).charAt(0);
    }

    public static class ContactViewHolder {
        ImageView avatar;
        TextView section;
        TextView name;
        public CheckBox checkbox;
    }

}
