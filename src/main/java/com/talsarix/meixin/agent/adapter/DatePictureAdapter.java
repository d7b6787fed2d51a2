/*
 * Shows messages grouped by day. Each list row holds a date title and a GridView, and a
 * PictureImageAdapter fills that grid with the group's images. setGroups swaps in the whole list
 * and invalidates the view, and getView builds a new inner grid adapter on every bind.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.util.DateUtil;

import java.util.List;

/**
 * Date Picture List Adapter
 */
public class DatePictureAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<Container<Message2>> groups;

    public DatePictureAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setGroups;
        // getItem and getView still need the list to be set.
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
        // Invalidated rather than changed, so the list treats the old data as gone instead of
        // rebinding its rows in place.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_list, null);
            holder = new DateHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.picture_title);
            holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (DateHolder) convertView.getTag();
        }

        Container<Message2> group = groups.get(position);
        // Each group must hold at least one message, because the creation time of its first
        // message gives the day for the whole group.
        String d = DateUtil.formatDateTimeToDate(group.get(0).getCreatedAt());
        String today = DateUtil.formatMillisToDate(System.currentTimeMillis());
        // Both dates are strings from DateUtil. When they are equal the title shows 今天 (today);
        // otherwise it shows the date string itself.
        if (d.equals(today)) {
            holder.titleView.setText("今天");
        } else {
            holder.titleView.setText(d);
        }


        // A new inner adapter is built per bind, because a recycled row's grid still holds the
        // adapter of the group it showed before.
        PictureImageAdapter adapter = new PictureImageAdapter(context, group);
        holder.gridView.setAdapter(adapter);

        return convertView;
    }

    static class DateHolder {
        TextView titleView;
        GridView gridView;
    }

}
