/*
 * Lists group members with an avatar, a name and an image toggle showing whether each member may
 * send messages. The toggle's click listener is attached once when a row is inflated. The member
 * is re-tagged on every bind, so a click reports whichever member that row currently shows. The
 * toggle image only changes when getView runs again with a member whose flag has changed.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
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
import com.talsarix.meixin.agent.entity.MemberRight;

public class RightSettingAdapter extends EntityListAdapter<MemberRight> {

    private LayoutInflater inflater;
    private OnSelectListener callback;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public RightSettingAdapter(Context context, OnSelectListener listener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.callback = listener;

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
    public View getView(int position, View view, ViewGroup viewGroup) {
        MemberRight member = (MemberRight) getItem(position);

        RightSettingViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_right_set, null);
            holder = new RightSettingViewHolder();

            holder.header = (ImageView) view.findViewById(R.id.header);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.toggleButton = (ImageButton) view.findViewById(R.id.btn_confrim);
            view.setTag(holder);
            // Attached once per inflated row; recycled rows keep this listener and only get a new
            // tag.
            holder.toggleButton.setOnClickListener(clickListener);
        } else {
            holder = (RightSettingViewHolder) view.getTag();
        }

        // Re-tagged on each bind so a recycled row's click reports the current member.
        holder.toggleButton.setTag(member);
        // Both branches make the toggle visible; only the image tracks the send-message flag.
        if (member.isCanSendMsg()) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            holder.toggleButton.setImageResource(R.drawable.btn_originalpic_selected);
        } else {
            holder.toggleButton.setVisibility(View.VISIBLE);
            holder.toggleButton.setImageResource(R.drawable.btn_originalpic_unselect);
        }

        holder.name.setText(member.getName());
        imageLoader.displayImage(member.getHeader(), holder.header, displayOptions);

        return view;
    }

    /**
     * Shared by all rows; the member comes from the tapped button's tag, and clicks are ignored
     * without a callback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                MemberRight member = (MemberRight) view.getTag();

                callback.onSelect(member);
            }
        }
    };

    static class RightSettingViewHolder {
        ImageView header;
        TextView name;
        ImageButton toggleButton;

    }

    @Override
    public void setItems(Container<MemberRight> items) {
        super.setItems(items);
    }

    /**
     * Called with the member whose toggle was tapped.
     */
    public interface OnSelectListener {
        void onSelect(MemberRight member);
    }
}
