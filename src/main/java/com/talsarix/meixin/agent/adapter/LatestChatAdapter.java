package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.util.DateUtil;

import java.util.ArrayList;

/**
 * Binds each latest-chat entry to one row: name, avatar, time, unread badge, mute icon and a
 * preview line. Group and one-to-one chats share the same layout and holder.
 */
public class LatestChatAdapter extends EntityListAdapter<Message2> {
    private Context context;
    private LayoutInflater inflater;
    private FriendDao friendStore;
    private MessageDao unreadCounter;
    private GroupMemberDao userStore;
    private GroupDao groupStore;
    private int currentUserId;
    private ImageLoader imageLoader;
    private DisplayImageOptions femaleAvatarOptions;
    private DisplayImageOptions maleAvatarOptions;
    private SharedPreferences preferences;

    public LatestChatAdapter(Context context, int currentUserId, SQLiteDatabase database) {
        super(context);
        this.context = context;
        this.currentUserId = currentUserId;
        this.unreadCounter = new MessageDao(database, this.currentUserId);
        this.userStore = new GroupMemberDao(database);
        this.friendStore = new FriendDao(database);
        this.groupStore = new GroupDao(database);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();

        // Placeholder drawables for one-to-one chat rows only.
        femaleAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
        // Placeholder drawables for group rows only.
        maleAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_g_avatar)
                .showImageForEmptyUri(R.drawable.default_g_avatar)
                .showImageOnFail(R.drawable.default_g_avatar)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LatestChatViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_latest, null);

            holder = new LatestChatViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.header);
            holder.chatNoticeOffView = (ImageView) convertView.findViewById(R.id.chat_notice_off);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.chatView = (TextView) convertView.findViewById(R.id.chat);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.noticePopView = (TextView) convertView.findViewById(R.id.notice_pop);
            convertView.setTag(holder);
        } else {
            holder = (LatestChatViewHolder) convertView.getTag();
        }
        Message2 message = getItem(position);
        holder.timeView.setText(DateUtil.formatMillisToDate(DateUtil.parseDateTimeToMillis(message.getCreatedAt())));

        int totalUnread;

        // Groups are counted by group id and one-to-one chats by the peer's user id. The boolean
        // flag tells the counter which kind of id it gets.
        if (message.isGroup()) {
            totalUnread = unreadCounter.countUnread(message.getGroupId(), true);
        } else {
            totalUnread = unreadCounter.countUnread(message.getUserId(), false);
        }

        // Zero hides the badge and greys the preview. The draft check below runs later and can
        // turn the preview red again, so keep this order.
        if (totalUnread == 0) {
            holder.noticePopView.setVisibility(View.GONE);
            holder.chatView.setTextColor(context.getResources().getColor(R.color.light_grey));
        } else {
            holder.noticePopView.setText(String.valueOf(totalUnread));
            holder.noticePopView.setVisibility(View.VISIBLE);
            holder.chatView.setTextColor(context.getResources().getColor(R.color.red_color));
        }

        // Preview prefix. It starts as the draft marker, can be replaced by the mention marker,
        // then gets the sender name for others' group messages. For example, a group image from
        // someone else with a pending draft reads "[草稿]" + name + ": [图片]".
        String draft = "";
        if (message.isGroup()) {
            String groupName = groupStore.getGroupName(message.getGroupId());
            holder.nameView.setText(groupName);
            String avatar = groupStore.getGroupAvatar(message.getGroupId());
            imageLoader.displayImage(avatar, holder.avatarView, maleAvatarOptions);

            Group group = groupStore.getGroup(message.getGroupId());
            if (group != null) {
                if (group.isPushMsgState()) {
                    holder.chatNoticeOffView.setVisibility(View.GONE);
                } else {
                    holder.chatNoticeOffView.setVisibility(View.VISIBLE);
                }
            }
            // One stored draft id serves both kinds of chat. It is matched against the group id
            // here and the user id below, and counts only when the saved draft text is non-empty.
            if (message.getGroupId() == UserPrefs.getChatDraftMsgId(preferences) && !TextUtils.isEmpty(UserPrefs.getChatDraft(preferences))) {
                draft = "[草稿]";
                holder.chatView.setTextColor(context.getResources().getColor(R.color.red_color));
            }
            // A group message sent by the current user gets no mention marker and no sender
            // prefix.
            if (message.getSenderId() != currentUserId) {
                ArrayList<String> atIdList = UserPrefs.getAtIdList(preferences);
                if (atIdList != null && atIdList.size() > 0) {
                    System.out.println(atIdList.toString());
                    for (int i = 0; i < atIdList.size(); i++) {
                        // Each entry must parse as a decimal int, or Integer.valueOf throws
                        // NumberFormatException. A match replaces any draft marker instead of
                        // appending to it.
                        if (Integer.valueOf(atIdList.get(i)) == currentUserId) {
                            draft = "[有人@我] ";
                        }
                    }
                }

                // Appended after whichever marker was chosen, giving for example "[有人@我] " + name
                // + ": ".
                draft += userStore.getMemberName(message.getSenderId()) + ": ";
            }
        } else {
            if (message.getUserId() == UserPrefs.getChatDraftMsgId(preferences) && !TextUtils.isEmpty(UserPrefs.getChatDraft(preferences))) {
                draft = "[草稿]";
                holder.chatView.setTextColor(context.getResources().getColor(R.color.red_color));
            }
            if (message.getSenderId() == currentUserId) {
            }
            String name = friendStore.getFriendName(message.getUserId());
            holder.nameView.setText(name);
            String avatar = friendStore.getFriendAvatar(message.getUserId());
            imageLoader.displayImage(avatar, holder.avatarView, femaleAvatarOptions);

            User friend = friendStore.getFriend(message.getUserId());
            if (friend != null) {
                if (friend.canPushMessageFlag()) {
                    holder.chatNoticeOffView.setVisibility(View.GONE);
                } else {
                    holder.chatNoticeOffView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Known types map to a bracketed label after the prefix, and type 1 shows the text itself.
        // Type 6 shows a fixed label with no prefix at all. Any other type does not set the
        // preview text.
        if (message.getMsgType() == 1) {
            holder.chatView.setText(draft + message.getMsgText());
        } else if (message.getMsgType() == 2) {
            holder.chatView.setText(draft + "[图片]");
        } else if (message.getMsgType() == 3) {
            holder.chatView.setText(draft + "[语音]");
        } else if (message.getMsgType() == 4) {
            holder.chatView.setText(draft + "[多媒体]");
        } else if (message.getMsgType() == 5) {
            holder.chatView.setText(draft + "[便签]");
        } else if (message.getMsgType() == 6) {
            holder.chatView.setText("系统消息");
        } else if (message.getMsgType() == 7) {
            holder.chatView.setText(draft + "[链接]");
        } else if (message.getMsgType() == 8) {
            holder.chatView.setText(draft + "[位置]");
        } else if (message.getMsgType() == 11) {
            holder.chatView.setText(draft + "[文件]");
        }

        return convertView;
    }

    @Override
    public void setData(Container<Message2> container) {
        super.setData(container);
    }

    static class LatestChatViewHolder {
        ImageView avatarView;
        ImageView chatNoticeOffView;
        TextView nameView;
        TextView chatView;
        TextView timeView;
        TextView noticePopView;
    }
}
