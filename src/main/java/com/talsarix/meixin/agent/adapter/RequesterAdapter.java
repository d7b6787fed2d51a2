/*
 * Lists people who asked to connect, plus phone contacts, each with an avatar, a name, a message
 * line and an action button. An empty contacts phone selects the request form: the verification
 * message and an orange confirm button. Otherwise the row shows the phone contact name and a green
 * add button. Either form switches to a transparent, non-clickable confirmed state once the user
 * is a friend. A click passes the row's User, read from the button's tag, to the listener.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

public class RequesterAdapter extends EntityListAdapter<User> {

    private LayoutInflater inflater;
    private Context context;
    private OnRequesterConfirmListener callback;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public RequesterAdapter(Context context, OnRequesterConfirmListener listener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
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
        User user = (User) getItem(position);

        RequesterViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_requester, null);
            holder = new RequesterViewHolder();

            holder.header = (ImageView) view.findViewById(R.id.header);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.verifyMsg = (TextView) view.findViewById(R.id.verify_msg);
            holder.confirmButton = (Button) view.findViewById(R.id.btn_confrim);
            // Captures the button's original text colors once per inflated row. Non-friend rows
            // use them to undo the dark grey that a friend row may have set on the same recycled
            // button.
            holder.defaultTextColors = holder.confirmButton.getTextColors();

            view.setTag(holder);
        } else {
            holder = (RequesterViewHolder) view.getTag();
        }
        imageLoader.displayImage(user.getAvatar(), holder.header, displayOptions);
        holder.name.setText(user.getDisplayName());

        // No contacts phone means this entry is a request, not a phone contact.
        if (TextUtils.isEmpty(user.getContactsPhone())) {
            holder.verifyMsg.setText(user.getVerifyMessage());

            if (user.isFriend()) {
                holder.confirmButton.setText(R.string.confirmed);
                holder.confirmButton.setBackgroundResource(android.R.color.transparent);
                holder.confirmButton.setTextColor(context.getResources().getColor(R.color.dark_grey));
                // Removing the listener makes the confirmed button inert. Background, color and
                // text are all set in each branch so recycled rows never keep another state.
                holder.confirmButton.setOnClickListener(null);

            } else {

                holder.confirmButton.setText(R.string.confirm);
                holder.confirmButton.setBackgroundResource(R.drawable.orange_button);
                holder.confirmButton.setTextColor(holder.defaultTextColors);
                holder.confirmButton.setOnClickListener(clickListener);
                // The tag is what clickListener reads to know which user was tapped.
                holder.confirmButton.setTag(user);
            }
        } else {
            holder.verifyMsg.setText("手机联系人：" + user.getContactsName());

            if (user.isFriend()) {
                holder.confirmButton.setText(R.string.confirmed);
                holder.confirmButton.setBackgroundResource(android.R.color.transparent);
                holder.confirmButton.setTextColor(context.getResources().getColor(R.color.dark_grey));
                holder.confirmButton.setOnClickListener(null);
            } else {
                holder.confirmButton.setText(R.string.add);
                holder.confirmButton.setBackgroundResource(R.drawable.green_button);
                holder.confirmButton.setTextColor(holder.defaultTextColors);
                holder.confirmButton.setOnClickListener(clickListener);
                holder.confirmButton.setTag(user);
            }
        }

        return view;
    }

    /**
     * Shared by all rows; does nothing when no callback was supplied.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                User user = (User) view.getTag();
                callback.onConfirm(user);
            }
        }
    };

    static class RequesterViewHolder {
        ImageView header;
        TextView name;
        TextView verifyMsg;
        Button confirmButton;
        ColorStateList defaultTextColors;

    }

    @Override
    public void setItems(Container<User> items) {
        super.setItems(items);
    }

    /**
     * Called with the user whose confirm or add button was tapped.
     */
    public interface OnRequesterConfirmListener {
        void onConfirm(User user);
    }
}
