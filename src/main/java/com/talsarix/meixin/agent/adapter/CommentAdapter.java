/*
 * Shows realty comments, each with the creator's avatar, name, content and a relative creation
 * time. A comment with a non-zero replied-user id is shown as a reply, prefixed with the replied
 * user's name. formatTime turns the stored timestamp into a seconds, minutes or hours label within
 * the last day, and into a plain date beyond that.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.RealtyComment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentAdapter extends EntityListAdapter<RealtyComment> {
    private LayoutInflater inflater;

    public CommentAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CommentViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_realty_comment, null);
            holder = new CommentViewHolder();

            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.content = (TextView) view.findViewById(R.id.comment);
            holder.time = (TextView) view.findViewById(R.id.time);

            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        RealtyComment model = (RealtyComment) getItem(position);
        // Loaded with the image loader's default options, so no placeholder image is configured
        // here.
        ImageLoader.getInstance().displayImage(model.getCreatorAvatar(), holder.avatar);
        holder.name.setText(model.getCreatorName());
        // A replied-user id of zero marks a top-level comment.
        if (model.getBeRepliedUserId() != 0) {
            holder.content.setText("回复 " + model.getBeRepliedUserName() + "：" + model.getContent());
        } else {
            holder.content.setText(model.getContent());
        }

        holder.time.setText(formatTime(model.getCreatedAt()));
        return view;
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the device's default time zone. For example, 90 s ago
     * gives minutes = 1, so the label is "1分钟前". 30 hours ago gives hours = 30, which is at least
     * 24, so the date pattern is used. A timestamp in the future makes the difference negative and
     * yields "刚刚". A ParseException falls through to "很久以前".
     */
    private String formatTime(String fullTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date formatterDate = formatter.parse(fullTime);
            long time = System.currentTimeMillis() - formatterDate.getTime();
            if (time >= 0) {
                long seconds = time / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                if (seconds < 60) {
                    return seconds + "秒前";
                } else if (minutes < 60) {
                    return minutes + "分钟前";
                } else if (hours < 24) {
                    return hours + "小时前";
                } else {
                    // Reuses the same formatter with a new pattern, so the parsed date is printed
                    // in the same time zone.
                    formatter.applyPattern("yyyy年MM月dd日");
                    return formatter.format(formatterDate);
                }
            } else {
                return "刚刚";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "很久以前";
    }

    static class CommentViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
    }

    @Override
    public void setItems(Container<RealtyComment> items) {
        super.setItems(items);
    }
}
