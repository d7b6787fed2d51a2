/*
 * Turns a list of Message2 entries into chat rows for an Android list view. getItemViewType maps
 * each message's type number and its received flag to one of 18 row kinds. getView inflates the
 * matching layout once, caches its child views in a ViewHolder kept as the row's tag, and then
 * rebinds that holder to whatever message the recycled row now shows. Shared click and long-click
 * listener fields read the message back from the tapped view's tag and forward it to a
 * MessageActionListener, so each bind step must tag a view before wiring its listener. Sender
 * names and avatars come from FriendDao first and GroupMemberDao second, and the user's own avatar
 * comes from SharedPreferences through UserPrefs.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.util.ChatUrlSpan;
import com.talsarix.meixin.agent.util.ChatViewUtils;
import com.talsarix.meixin.agent.util.DateUtil;
import com.talsarix.meixin.agent.util.NoUnderlineLeftSpan;
import com.talsarix.meixin.agent.util.NoUnderlineRightSpan;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.TextFormatUtils;
import com.talsarix.meixin.agent.util.WebUrlSpan;

import java.io.File;
import java.util.HashMap;

/**
 * Each row's data comes from getItem(position) of the EntityListAdapter base and is cast to
 * Message2, so every item in the container must be a Message2.
 */
public class ChatMessageAdapter extends EntityListAdapter<Message2> {
    /**
     * Used to read colours from resources and passed to each ChatUrlSpan and WebUrlSpan built for
     * text links.
     */
    private Context context;
    /**
     * Inflates every row layout with a null parent, so the list view supplies the row's layout
     * params rather than the XML root.
     */
    private LayoutInflater inflater;
    /**
     * Looked up first for a sender's display name and avatar URL, keyed by the message's sender
     * id.
     */
    private FriendDao messageStore;
    /**
     * Fallback for sender name and avatar when the friend lookup returns an empty value, as in
     * group members who are not friends.
     */
    private GroupMemberDao chatStore;
    /**
     * One process-wide loader shared by every row. Universal Image Loader requires init with a
     * configuration before displayImage is called, and this constructor does not call init.
     */
    private ImageLoader imageLoader;
    /**
     * Read on every bind of an outgoing row to find the current user's avatar URL.
     */
    private SharedPreferences prefs;
    /**
     * Options for avatars; any missing or failed avatar shows default_f_avatar.
     */
    private DisplayImageOptions avatarOptions;
    /**
     * Options for message pictures, video thumbnails, vote, location and link images; these fall
     * back to ic_default_image.
     */
    private DisplayImageOptions imageOptions;
    /**
     * May be null; every handler below checks it and then does nothing, though long-click handlers
     * still consume the event.
     */
    private MessageActionListener listener;
    /**
     * Extra width a 60-second voice clip adds to its bubble, half the screen width. With
     * screenWidth 1080 this is 540.
     */
    private int voiceWidthStep;
    /**
     * Width of a zero-length voice bubble, 16 percent of the screen. With screenWidth 1080 the
     * product 172.8 is truncated to 172.
     */
    private int voiceMinWidth;
    /**
     * Pixel width handed in by the caller; the voice widths and the 65 percent link and attachment
     * widths are all derived from it.
     */
    private int screenWidth;
    /**
     * One span instance laid over the whole text of every incoming text row with a link, phone
     * number or email. Setting the same object again on the same text only moves it, so repeated
     * matches add nothing.
     */
    private NoUnderlineLeftSpan leftSpan;
    /**
     * Same role as leftSpan for outgoing text rows.
     */
    private NoUnderlineRightSpan rightSpan;

    /**
     * All derived sizes are computed once here from screenWidth, so a change of screen width needs
     * a new adapter. The two option sets differ only in their placeholder drawables.
     */
    public ChatMessageAdapter(Context context,
            MessageActionListener listener,
            FriendDao messageStore,
            GroupMemberDao chatStore,
            SharedPreferences prefs, int screenWidth) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messageStore = messageStore;
        this.chatStore = chatStore;
        this.listener = listener;
        this.prefs = prefs;
        this.screenWidth = screenWidth;
        // The float product is truncated to int; 1080 gives 540, 1081 gives 540 as well.
        this.voiceWidthStep = (int) (this.screenWidth * 0.5f);
        this.voiceMinWidth = (int) (this.screenWidth * 0.16f);
        this.leftSpan = new NoUnderlineLeftSpan();
        this.rightSpan = new NoUnderlineRightSpan();

        // The same singleton is returned on every call, so its memory and disk caches are shared
        // with the rest of the app.
        this.imageLoader = ImageLoader.getInstance();
        // IN_SAMPLE_INT decodes at a whole-number fraction of full size, RGB_565 uses two bytes a
        // pixel and drops alpha, and considerExifParams rotates pictures by their EXIF
        // orientation. The same placeholder covers loading, empty URI and failure, so a row never
        // shows a blank avatar.
        this.avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
        // Built with the same decode and cache settings as avatarOptions so both kinds share
        // behaviour; only the placeholder differs.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_image)
                .showImageForEmptyUri(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Set on the avatar by bindHeader, which tags the avatar with its Message2 first; any other
     * tag type would fail the cast.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The tag is rewritten on every bind, so a recycled avatar always reports the
                // message it currently shows.
                Message2 msg = (Message2) view.getTag();
                listener.onAvatarClick(msg);
            }
        }
    };
    /**
     * Set only on voiceBtn, whose tag is a HashMap with keys "msg" and "view", because one view
     * tag must carry both the message and the animation image.
     */
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> obj = (HashMap<String, Object>) view.getTag();
                Message2 msg = (Message2) obj.get("msg");

                // The clicked view itself is the ImageButton, and the animation ImageView comes
                // from the map, letting the listener drive both controls of the same row.
                listener.onVoicePlay(msg, (ImageButton) view, (ImageView) obj.get("view"));
            }
        }
    };
    /**
     * Wired to msgImageLayout on both image row kinds; the layout, not the picture, receives the
     * tap.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onImageClick(msg);
            }
        }
    };
    /**
     * Wired to the media row's thumbnail, mediaImage.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onVideoClick(msg);
            }
        }
    };
    /**
     * Wired to the media row's voice button only when the message has a voice URL.
     */
    private View.OnClickListener mediaVoiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onMediaVoiceClick(msg);
            }
        }
    };
    /**
     * Wired to voteImage; it calls onVoteClick just as voteClickListener does, so a tap on the
     * picture and a tap on the layout reach the same callback.
     */
    private View.OnClickListener voteImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onVoteClick(msg);
            }
        }
    };
    /**
     * Wired to voteLayout on both vote row kinds.
     */
    private View.OnClickListener voteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onVoteClick(msg);
            }
        }
    };
    /**
     * Wired to linkLayout on both link row kinds.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onLinkClick(msg);
            }
        }
    };
    /**
     * Wired to both locateLayout and locateImageBorder, so a tap on the border over the map image
     * is not lost.
     */
    private View.OnClickListener locateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onLocateClick(msg);
            }
        }
    };
    /**
     * Used only by link notice rows, on linkNoticeLayout.
     */
    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onNoticeClick(msg);
            }
        }
    };
    /**
     * Wired to attachmentLayout on both attachment row kinds.
     */
    private View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onAttachmentClick(msg);
            }
        }
    };
    /**
     * Set on msgText of both text row kinds; the text view is tagged with its Message2 just
     * before.
     */
    private View.OnLongClickListener textLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onTextLongClick(msg);
            }
            // Returning true marks the long press handled, so no ordinary click fires when the
            // finger lifts; this holds even when listener is null.
            return true;
        }
    };
    /**
     * Reads the same "msg" and "view" HashMap as voiceClickListener, because both are set on
     * voiceBtn.
     */
    private View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> obj = (HashMap<String, Object>) view.getTag();
                Message2 msg = (Message2) obj.get("msg");

                listener.onVoiceLongClick(msg);
            }
            return true;
        }
    };
    /**
     * Set on msgImageLayout together with imageClickListener.
     */
    private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onImageLongClick(msg);
            }
            return true;
        }
    };
    /**
     * Set only on mediaLayout; the thumbnail and voice button carry plain click listeners.
     */
    private View.OnLongClickListener mediaLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onMediaLongClick(msg);
            }
            return true;
        }
    };
    /**
     * Set on both voteLayout and voteImage, so either reports onVoteLongClick.
     */
    private View.OnLongClickListener voteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onVoteLongClick(msg);
            }
            return true;
        }
    };
    /**
     * Set on link layouts and also on attachment layouts, so a long press on an attachment reports
     * onLinkLongClick.
     */
    private View.OnLongClickListener linkLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onLinkLongClick(msg);
            }
            return true;
        }
    };
    /**
     * Set on locateLayout and locateImageBorder, matching the click wiring.
     */
    private View.OnLongClickListener locateLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                Message2 msg = (Message2) view.getTag();
                listener.onLocateLongClick(msg);
            }
            return true;
        }
    };
    /**
     * Holds only the ChatUrlSpan created last; applyLinkSpans overwrites it for each URLSpan it
     * copies.
     */
    private ChatUrlSpan chatUrlSpan;
    /**
     * Holds only the WebUrlSpan created last; applyFileLinkSpans overwrites it for each URLSpan it
     * copies.
     */
    private WebUrlSpan webUrlSpan;

    /**
     * The row kind depends on the message's type number and on isReceived, which picks the left
     * (received) or right (sent) layout. For example type 8 received gives 5, a left location row,
     * and type 7 sent gives 13, a right link row.
     */
    @Override
    public int getItemViewType(int position) {
        Message2 msg = (Message2) getItem(position);
        boolean isReceivedMsg = msg.isReceived();
        int msgType; // 0 left_text, 1 left_image, 2 left_voice, 3 left_media,
                        // 4 left_vote, 5 left_locate, 6 left_link, 7
                        // right_text, 8 right_image, 9 right_voice, 10
                        // right_media, 11 right_vote, 12 right_locate, 13
                        // right_link, 14 notice, 15 link_notice, 16 left_attachment, 17 right_attachment

        int type = msg.getMsgType();

        if (type == 1) {
            msgType = isReceivedMsg ? 0 : 7;
        } else if (type == 2) {
            msgType = isReceivedMsg ? 1 : 8;
        } else if (type == 3) {
            msgType = isReceivedMsg ? 2 : 9;
        } else if (type == 4) {
            msgType = isReceivedMsg ? 3 : 10;
        } else if (type == 5) {
            msgType = isReceivedMsg ? 4 : 11;
        } else if (type == 8) {
            // Type 8 maps to location rows and type 7 to link rows, so the type numbers do not
            // follow the row order.
            msgType = isReceivedMsg ? 5 : 12;
        } else if (type == 7) {
            msgType = isReceivedMsg ? 6 : 13;
        } else if (type == 6) {
            // Type 6 gives a notice row whichever side sent it, since one centred layout serves
            // both.
            msgType = 14;
        } else if (type == 9) {
            // Type 9 likewise ignores direction and gives the clickable link notice row.
            msgType = 15;
        } else if (type == 11) {
            // Type 11 gives attachment rows, numbered 16 and 17 after the notices.
            msgType = isReceivedMsg ? 16 : 17;
        } else {
            // Any other type number, such as 0 or 10, falls back to a text row, so getView's text
            // branch binds it with getMsgText.
            msgType = isReceivedMsg ? 0 : 7;
        }

        return msgType;
    }

    /**
     * The list view requires every value from getItemViewType to lie between 0 and this count
     * minus one; the highest kind is 17, so adding a row kind needs this raised too.
     */
    @Override
    public int getViewTypeCount() {
        return 18;
    }

    /**
     * Works in two steps: when no view is recycled, inflate the layout for this row kind and fill
     * a new ViewHolder; then, in every case, bind the current message into that holder. Recycled
     * views are only handed back for the same row kind, so the holder's filled fields match the
     * branch that binds them. Each branch resets the visibility, text, tags and listeners it uses,
     * because a recycled row still carries the previous message's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Null means the list has no spare row of this kind, so a layout is inflated and its child
        // views are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();

            // Each case finds only the child views its layout contains; all other holder fields
            // stay null.
            switch (getItemViewType(position)) {
                case 0:
                    // Received rows carry memberName, which bindHeader fills for group chats.
                    convertView = inflater.inflate(R.layout.item_msg_l_text, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    // Storing the holder as the row's tag lets later calls skip findViewById;
                    // child views get their own tags holding the Message2.
                    convertView.setTag(holder);
                    break;
                case 1:
                    // Image rows keep the picture, a border image and the layout that receives
                    // taps.
                    convertView = inflater.inflate(R.layout.item_msg_l_image, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.msgImage = (ImageView) convertView.findViewById(R.id.msg_image);
                    holder.msgImageBorder = (ImageView) convertView.findViewById(R.id.msg_image_border);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.msgImageLayout = (RelativeLayout) convertView.findViewById(R.id.msg_image_layout);

                    convertView.setTag(holder);
                    break;
                case 2:
                    // Only received voice rows have readState, the unread marker.
                    convertView = inflater.inflate(R.layout.item_msg_l_voice, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.voiceBtn = (ImageButton) convertView.findViewById(R.id.voice_btn);
                    holder.voiceAnimationBtn = (ImageView) convertView.findViewById(R.id.voice_animation_btn);
                    holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                    holder.readState = (ImageView) convertView.findViewById(R.id.read_state);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 3:
                    // Media rows combine a thumbnail, an optional voice button and an optional
                    // caption inside mediaLayout.
                    convertView = inflater.inflate(R.layout.item_msg_l_media, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.media_layout);
                    holder.mediaImage = (ImageView) convertView.findViewById(R.id.media_image);
                    holder.mediaVoice = (Button) convertView.findViewById(R.id.media_voice);
                    holder.mediaText = (TextView) convertView.findViewById(R.id.media_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 4:
                    // Vote rows hold a picture and optional text inside voteLayout.
                    convertView = inflater.inflate(R.layout.item_msg_l_vote, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.voteLayout = (LinearLayout) convertView.findViewById(R.id.vote_layout);
                    holder.voteImage = (ImageView) convertView.findViewById(R.id.vote_image);
                    holder.voteText = (TextView) convertView.findViewById(R.id.vote_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 5:
                    // Location rows hold a map image, its border and the address text inside
                    // locateLayout.
                    convertView = inflater.inflate(R.layout.item_msg_l_locate, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.locateLayout = (RelativeLayout) convertView.findViewById(R.id.locate_layout);
                    holder.locateText = (TextView) convertView.findViewById(R.id.locate_text);
                    holder.locateImage = (ImageView) convertView.findViewById(R.id.locate_image);
                    holder.locateImageBorder = (ImageView) convertView.findViewById(R.id.locate_image_border);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 6:
                    // Link rows show a title, a brief and a preview image inside linkLayout.
                    convertView = inflater.inflate(R.layout.item_msg_l_link, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
                    holder.linkBrief = (TextView) convertView.findViewById(R.id.link_brief);
                    holder.linkImage = (ImageView) convertView.findViewById(R.id.link_image);
                    holder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.link_layout);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 7:
                    // Sent rows replace memberName with a progress bar and a failure flag driven
                    // by the send state.
                    convertView = inflater.inflate(R.layout.item_msg_r_text, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 8:
                    convertView = inflater.inflate(R.layout.item_msg_r_image, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.percent = (TextView) convertView.findViewById(R.id.percent);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.msgImage = (ImageView) convertView.findViewById(R.id.msg_image);
                    holder.msgImageBorder = (ImageView) convertView.findViewById(R.id.msg_image_border);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.msgImageLayout = (RelativeLayout) convertView.findViewById(R.id.msg_image_layout);

                    convertView.setTag(holder);
                    break;
                case 9:
                    convertView = inflater.inflate(R.layout.item_msg_r_voice, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.voiceBtn = (ImageButton) convertView.findViewById(R.id.voice_btn);
                    holder.voiceAnimationBtn = (ImageView) convertView.findViewById(R.id.voice_animation_btn);
                    holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 10:
                    convertView = inflater.inflate(R.layout.item_msg_r_media, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.media_layout);
                    holder.mediaImage = (ImageView) convertView.findViewById(R.id.media_image);
                    holder.mediaVoice = (Button) convertView.findViewById(R.id.media_voice);
                    holder.mediaText = (TextView) convertView.findViewById(R.id.media_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 11:
                    convertView = inflater.inflate(R.layout.item_msg_r_vote, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.voteLayout = (LinearLayout) convertView.findViewById(R.id.vote_layout);
                    holder.voteImage = (ImageView) convertView.findViewById(R.id.vote_image);
                    holder.voteText = (TextView) convertView.findViewById(R.id.vote_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 12:
                    convertView = inflater.inflate(R.layout.item_msg_r_locate, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.locateLayout = (RelativeLayout) convertView.findViewById(R.id.locate_layout);
                    holder.locateText = (TextView) convertView.findViewById(R.id.locate_text);
                    holder.locateImage = (ImageView) convertView.findViewById(R.id.locate_image);
                    holder.locateImageBorder = (ImageView) convertView.findViewById(R.id.locate_image_border);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 13:
                    convertView = inflater.inflate(R.layout.item_msg_r_link, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
                    holder.linkBrief = (TextView) convertView.findViewById(R.id.link_brief);
                    holder.linkImage = (ImageView) convertView.findViewById(R.id.link_image);
                    holder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.link_layout);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 14:
                    // Notice rows have only a time label and the notice text, with no avatar or
                    // checkbox.
                    convertView = inflater.inflate(R.layout.item_msg_notice, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.noticeText = (TextView) convertView.findViewById(R.id.notice);

                    convertView.setTag(holder);
                    break;
                case 15:
                    // The link notice layout has no send_time view, so holder.sendTime stays null
                    // here.
                    convertView = inflater.inflate(R.layout.item_msg_link_notice, null);
                    holder.linkNoticeLayout = (LinearLayout) convertView.findViewById(R.id.link_notice_layout);
                    holder.noticeText = (TextView) convertView.findViewById(R.id.text);

                    convertView.setTag(holder);
                    break;
                case 16:
                    // Attachment rows show a file name and a formatted size inside
                    // attachmentLayout.
                    convertView = inflater.inflate(R.layout.item_msg_l_attachment, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.attachmentName = (TextView) convertView.findViewById(R.id.attachment_name);
                    holder.attachmentSize = (TextView) convertView.findViewById(R.id.attachment_size);
                    holder.attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachment_layout);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                case 17:
                    convertView = inflater.inflate(R.layout.item_msg_r_attachment, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    holder.sendFailFlag = (ImageView) convertView.findViewById(R.id.send_fail_flag);
                    holder.attachmentName = (TextView) convertView.findViewById(R.id.attachment_name);
                    holder.attachmentSize = (TextView) convertView.findViewById(R.id.attachment_size);
                    holder.attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachment_layout);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.item_msg_l_text, null);
                    holder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                    holder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                    convertView.setTag(holder);
                    break;
            }
        } else {
            // A recycled row already holds a ViewHolder built for this same row kind.
            holder = (ViewHolder) convertView.getTag();
        }

        // Fetched after the view is ready; the same message object is attached to each clickable
        // child below.
        final Message2 msg = (Message2) getItem(position);

        // link notice rows have no send time view
        if (holder.sendTime != null) {
            // Only messages flagged for it show a time label, formatted as a relative date and
            // time; otherwise the label is removed from the layout with GONE.
            if (msg.isTimeShowState()) {
                holder.sendTime.setVisibility(View.VISIBLE);
                holder.sendTime.setText(DateUtil.formatRelativeDateTimeWithPeriod(msg.getCreatedAt()));
            } else {
                holder.sendTime.setVisibility(View.GONE);
            }
        }

        // Each test calls getItemViewType again, which recomputes the same kind from the message,
        // so the chosen branch matches the layout the holder was built for.
        if (getItemViewType(position) == 0) {
            // Fills the sender name and avatar and wires the avatar click.
            bindHeader(msg, holder.memberName, holder.avatar);

            holder.msgText.setText(msg.getMsgText());
            // LinkMovementMethod makes clickable spans in the text respond to taps and scrolling.
            holder.msgText.setMovementMethod(LinkMovementMethod.getInstance());
            // The tag feeds textLongClickListener.
            holder.msgText.setTag(msg);
            // The link handling runs only when the text the view holds is a Spannable; otherwise
            // the text is only recoloured.
            if (holder.msgText.getText() instanceof Spannable) {
                // A URL-like substring triggers a rebuild in which each existing URLSpan is
                // replaced by a ChatUrlSpan; the phone and email checks below then read the
                // rebuilt text.
                if (Patterns.WEB_URL.matcher(holder.msgText.getText()).find()) {
                    holder.msgText.setText(applyLinkSpans(holder.msgText));
                    // The span goes on the text read back from the view rather than on the
                    // builder, because the view may hold its own copy of what was passed to
                    // setText.
                    Spannable spannableContent = (Spannable) holder.msgText.getText();
                    // leftSpan covers the whole text from 0 to its length; EXCLUSIVE_EXCLUSIVE
                    // keeps the range from growing if text is later inserted at either end.
                    spannableContent.setSpan(leftSpan, 0, spannableContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A phone number match adds leftSpan without rebuilding any links; if a URL
                // already matched, this only re-sets the same span.
                if (Patterns.PHONE.matcher(holder.msgText.getText()).find()) {
                    Spannable spannableContent = (Spannable) holder.msgText.getText();
                    spannableContent.setSpan(leftSpan, 0, spannableContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Same for an email address match.
                if (Patterns.EMAIL_ADDRESS.matcher(holder.msgText.getText()).find()) {
                    Spannable spannableContent = (Spannable) holder.msgText.getText();
                    spannableContent.setSpan(leftSpan, 0, spannableContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Text that is not a Spannable gets the plain incoming colour black_grey.
                holder.msgText.setTextColor(context.getResources().getColor(R.color.black_grey));
                if (holder.msgText.getText() instanceof SpannedString) {
                }
            }
            // Re-set on every bind so the shared handler always sees the text view's current tag.
            holder.msgText.setOnLongClickListener(textLongClickListener);

            // The checkbox appears only while the message says it should, such as during a
            // multi-select mode set on the messages.
            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Set on every bind, so a recycled row never keeps the previous message's tick.
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 1) {
            bindHeader(msg, holder.memberName, holder.avatar);

            // The same crop URL is loaded into both the picture and its border, and both get the
            // message as tag.
            imageLoader.displayImage(msg.getMsgCropImage(), holder.msgImage, imageOptions);
            holder.msgImage.setTag(msg);
            imageLoader.displayImage(msg.getMsgCropImage(), holder.msgImageBorder, imageOptions);
            holder.msgImageBorder.setTag(msg);
            holder.msgImageLayout.setTag(msg);
            // Taps go through the layout, which is tagged just before, so imageClickListener reads
            // this message.
            holder.msgImageLayout.setOnClickListener(imageClickListener);
            holder.msgImageLayout.setOnLongClickListener(imageLongClickListener);

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 2) {
            bindHeader(msg, holder.memberName, holder.avatar);

            // The unread marker stays visible until the message reports its voice clip as read.
            if (msg.isVoiceMsgReaded()) {
                holder.readState.setVisibility(View.GONE);
            } else {
                holder.readState.setVisibility(View.VISIBLE);
            }

            // A negative length sets no width and clears the label and the click wiring.
            if (msg.getMsgVoiceLength() < 0) {
                // Clearing the tag and both listeners stops a recycled button from playing the
                // previous row's clip.
                holder.voiceTime.setText("");
                holder.voiceBtn.setTag(null);
                holder.voiceBtn.setOnClickListener(null);
                holder.voiceBtn.setOnLongClickListener(null);
            } else {
                // bubble grows with the clip length, full step at 60 seconds
                int width = (int) (voiceMinWidth + voiceWidthStep / 60.0f * msg
                        .getMsgVoiceLength());
                holder.voiceBtn.setMinimumWidth(width);
                // A length of 0 is shown as 1, so 0 displays "1''" and 15 displays "15''".
                holder.voiceTime.setText(new StringBuilder().append(
                        msg.getMsgVoiceLength() == 0 ? 1 : msg.getMsgVoiceLength()).append("\'\'").toString());

                // A new map is built on each bind, so the shared listeners receive this message
                // and this row's animation view.
                HashMap<String, Object> dataObj = new HashMap<String, Object>();
                dataObj.put("msg", msg);
                dataObj.put("view", holder.voiceAnimationBtn);
                holder.voiceBtn.setTag(dataObj);
                holder.voiceBtn.setOnClickListener(voiceClickListener);
                holder.voiceBtn.setOnLongClickListener(voiceLongClickListener);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 3) {
            bindHeader(msg, holder.memberName, holder.avatar);

            // The voice length label is set even when the button is hidden below.
            holder.mediaVoice.setText(msg.getMsgVoiceLength() + "\'\'");
            // TextUtils.isEmpty is true for null as well as "", so a message without a caption
            // hides the caption view.
            if (TextUtils.isEmpty(msg.getMsgText())) {
                holder.mediaText.setVisibility(View.GONE);
            } else {
                holder.mediaText.setVisibility(View.VISIBLE);
                holder.mediaText.setText(msg.getMsgText());
            }
            // The thumbnail uses the crop image URL and taps on it go to videoClickListener.
            imageLoader.displayImage(msg.getMsgCropImage(), holder.mediaImage, imageOptions);
            holder.mediaImage.setTag(msg);
            holder.mediaImage.setOnClickListener(videoClickListener);
            // The voice button is shown and wired only when a voice URL exists; when hidden, its
            // earlier tag and listener are left in place but cannot be tapped.
            if (TextUtils.isEmpty(msg.getMsgVoiceUrl())) {
                holder.mediaVoice.setVisibility(View.GONE);
            } else {
                holder.mediaVoice.setVisibility(View.VISIBLE);
                holder.mediaVoice.setTag(msg);
                holder.mediaVoice.setOnClickListener(mediaVoiceClickListener);
            }
            // Long presses are caught on the whole media layout, not on its children.
            holder.mediaLayout.setTag(msg);
            holder.mediaLayout.setOnLongClickListener(mediaLongClickListener);

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 4) {
            bindHeader(msg, holder.memberName, holder.avatar);

            // The layout and the picture are both tagged and wired so either can open or
            // long-press the vote.
            holder.voteLayout.setTag(msg);
            holder.voteLayout.setOnClickListener(voteClickListener);
            holder.voteLayout.setOnLongClickListener(voteLongClickListener);
            imageLoader.displayImage(msg.getMsgCropImage(), holder.voteImage, imageOptions);
            holder.voteImage.setTag(msg);
            holder.voteImage.setOnClickListener(voteImageClickListener);
            holder.voteImage.setOnLongClickListener(voteLongClickListener);
            // Vote text is shown only when non-empty, otherwise removed with GONE.
            if (!TextUtils.isEmpty(msg.getMsgText())) {
                holder.voteText.setVisibility(View.VISIBLE);
                holder.voteText.setText(msg.getMsgText());
            } else {
                holder.voteText.setVisibility(View.GONE);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 5) {
            bindHeader(msg, holder.memberName, holder.avatar);

            // The map image is loaded into locateImage, while taps are taken by the layout and the
            // border drawn over it.
            imageLoader.displayImage(msg.getLocationImage(), holder.locateImage, imageOptions);
            holder.locateLayout.setTag(msg);
            holder.locateLayout.setOnClickListener(locateClickListener);
            holder.locateLayout.setOnLongClickListener(locateLongClickListener);
            holder.locateImageBorder.setTag(msg);
            holder.locateImageBorder.setOnClickListener(locateClickListener);
            holder.locateImageBorder.setOnLongClickListener(locateLongClickListener);
            // The address is preferred and passed through TextFormatUtils.joinTrimmedParts; when
            // it is empty the location name is shown; when both are empty the label is removed.
            if (!TextUtils.isEmpty(msg.getLocationAddress())) {
                holder.locateText.setVisibility(View.VISIBLE);
                holder.locateText
                        .setText(TextFormatUtils.joinTrimmedParts(msg
                                .getLocationAddress()));
            } else if (!TextUtils.isEmpty(msg.getLocationName())) {
                holder.locateText.setVisibility(View.VISIBLE);
                holder.locateText.setText(msg.getLocationName());
            } else {
                holder.locateText.setVisibility(View.GONE);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 6) {
            bindHeader(msg, holder.memberName, holder.avatar);

            imageLoader.displayImage(msg.getLinkImage(), holder.linkImage, imageOptions);
            // Fixes the link bubble at 65 percent of screenWidth; with 1080 the product 702.0
            // becomes 702.
            ChatViewUtils.setLayoutWidth(holder.linkLayout, (int) (screenWidth * 0.65));
            holder.linkLayout.setTag(msg);
            holder.linkLayout.setOnClickListener(linkClickListener);
            holder.linkLayout.setOnLongClickListener(linkLongClickListener);
            // Title and brief are each hidden when empty, so a link with neither shows only its
            // image.
            if (!TextUtils.isEmpty(msg.getLinkTitle())) {
                holder.linkTitle.setVisibility(View.VISIBLE);
                holder.linkTitle.setText(msg.getLinkTitle());
            } else {
                holder.linkTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(msg.getLinkBrief())) {
                holder.linkBrief.setVisibility(View.VISIBLE);
                holder.linkBrief.setText(msg.getLinkBrief());
            } else {
                holder.linkBrief.setVisibility(View.GONE);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 16) {
            bindHeader(msg, holder.memberName, holder.avatar);
            // Attachment bubbles use the same 65 percent width as incoming link bubbles.
            ChatViewUtils.setLayoutWidth(holder.attachmentLayout, (int) (screenWidth * 0.65));
            holder.attachmentLayout.setTag(msg);
            holder.attachmentLayout.setOnClickListener(attachmentClickListener);
            // Long presses on attachments reuse linkLongClickListener and so report
            // onLinkLongClick.
            holder.attachmentLayout.setOnLongClickListener(linkLongClickListener);
            if (!TextUtils.isEmpty(msg.getAttachmentName())) {
                holder.attachmentName.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(msg.getAttachmentName());
            } else {
                holder.attachmentName.setVisibility(View.GONE);
            }

            // A size of zero or below clears the size text. From 1024 to 1048575 bytes the size is
            // shown in KB: 1536 passes 1.5 to formatOneDecimal. From 1048576 up it is shown in MB:
            // 3145728 passes 3.0. Below 1024 it is shown in bytes, so 500 shows "500 b". The
            // bounds 1023, 1024 and 1048576 give every positive size exactly one branch.
            if (msg.getAttachmentSize() > 0) {
                if (msg.getAttachmentSize() > 1023 && msg.getAttachmentSize() < 1048576) {
                    holder.attachmentSize.setText(NumberFormatUtils
                            .formatOneDecimal(msg.getAttachmentSize() / Math.pow(1024, 1)) + " KB");
                } else if (msg.getAttachmentSize() >= 1048576) {
                    holder.attachmentSize.setText(NumberFormatUtils
                            .formatOneDecimal(msg.getAttachmentSize() / Math.pow(1024, 2)) + " MB");
                } else if (msg.getAttachmentSize() < 1024) {
                    holder.attachmentSize.setText(msg.getAttachmentSize() + " b");
                }
            } else {
                // Clears text a recycled row may have carried from an earlier attachment.
                holder.attachmentSize.setText("");
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 7) {
            // Sent rows show the current user's avatar, read from preferences on each bind, and no
            // sender name; the avatar gets no click listener here.
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            // Send state 1 hides both the spinner and the failure flag, 2 shows only the flag, and
            // any other value, such as 0, shows only the spinner.
            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            holder.msgText.setText(msg.getMsgText());
            holder.msgText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.msgText.setTag(msg);
            // The text is read once into a local so the URL check uses what the view now holds.
            CharSequence msgText = holder.msgText.getText();
            if (msgText instanceof Spannable) {
                if (Patterns.WEB_URL.matcher(msgText).find()) {
                    // Sent text rebuilds its links with WebUrlSpan through applyFileLinkSpans,
                    // while received text uses ChatUrlSpan.
                    holder.msgText.setText(applyFileLinkSpans(holder.msgText));
                    Spannable spannableContent = (Spannable) holder.msgText.getText();
                    // rightSpan plays the role leftSpan has for received rows and is laid over the
                    // whole text.
                    spannableContent.setSpan(rightSpan, 0, spannableContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (Patterns.PHONE.matcher(holder.msgText.getText()).find()) {
                    Spannable spannableContent = (Spannable) holder.msgText.getText();
                    spannableContent.setSpan(rightSpan, 0, spannableContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (Patterns.EMAIL_ADDRESS.matcher(holder.msgText.getText()).find()) {
                    Spannable spannableContent = (Spannable) holder.msgText.getText();
                    spannableContent.setSpan(rightSpan, 0, spannableContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Non-spannable sent text is drawn white.
                holder.msgText.setTextColor(context.getResources().getColor(R.color.white));
                if (holder.msgText.getText() instanceof SpannedString) {
                }
            }
            holder.msgText.setOnLongClickListener(textLongClickListener);

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 8) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(msg.getMsgLocalOriginalImage()) && new File(msg.getMsgLocalOriginalImage()).exists()) {
                imageLoader.displayImage("file://" + msg.getMsgLocalOriginalImage(), holder.msgImage, imageOptions);
            } else {
                imageLoader.displayImage(msg.getMsgCropImage(), holder.msgImage, imageOptions);
            }
            // Unlike received image rows, no image is loaded into msgImageBorder here; it is only
            // tagged.
            holder.msgImage.setTag(msg);
            holder.msgImageBorder.setTag(msg);
            holder.msgImageLayout.setTag(msg);
            holder.msgImageLayout.setOnClickListener(imageClickListener);
            holder.msgImageLayout.setOnLongClickListener(imageLongClickListener);

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 9) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            // A negative length leaves the button's width, label, tag and listeners as they
            // already were.
            if (msg.getMsgVoiceLength() < 0) {
                // do nothing
            } else {
                int width = (int) (voiceMinWidth + voiceWidthStep / 60.0f * msg
                        .getMsgVoiceLength());
                holder.voiceBtn.setMinimumWidth(width);
                // The sent voice label ends in a double quote character, where the received label
                // appends two single quotes.
                holder.voiceTime.setText(new StringBuilder().append(
                        msg.getMsgVoiceLength() == 0 ? 1 : msg.getMsgVoiceLength()).append("\"").toString());

                HashMap<String, Object> dataObj = new HashMap<String, Object>();
                dataObj.put("msg", msg);
                dataObj.put("view", holder.voiceAnimationBtn);
                holder.voiceBtn.setTag(dataObj);
                holder.voiceBtn.setOnClickListener(voiceClickListener);
                holder.voiceBtn.setOnLongClickListener(voiceLongClickListener);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 10) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            // The caption is shown only when the message has text.
            if (!TextUtils.isEmpty(msg.getMsgText())) {
                holder.mediaText.setVisibility(View.VISIBLE);
                holder.mediaText.setText(msg.getMsgText());
            } else {
                holder.mediaText.setVisibility(View.GONE);
            }
            holder.mediaVoice.setText(msg.getMsgVoiceLength() + "\'\'");

            // As with sent pictures, a local original file that exists wins over the crop URL.
            if (msg.getMsgLocalOriginalImage() != null && new File(msg.getMsgLocalOriginalImage()).exists()) {
                imageLoader.displayImage("file://" + msg.getMsgLocalOriginalImage(), holder.mediaImage, imageOptions);
            } else {
                imageLoader.displayImage(msg.getMsgCropImage(), holder.mediaImage, imageOptions);
            }
            holder.mediaImage.setTag(msg);
            holder.mediaImage.setOnClickListener(videoClickListener);
            // The voice button follows the same rule as in received media rows: shown and wired
            // only with a voice URL.
            if (TextUtils.isEmpty(msg.getMsgVoiceUrl())) {
                holder.mediaVoice.setVisibility(View.GONE);
            } else {
                holder.mediaVoice.setVisibility(View.VISIBLE);
                holder.mediaVoice.setTag(msg);
                holder.mediaVoice.setOnClickListener(mediaVoiceClickListener);
            }
            holder.mediaLayout.setTag(msg);
            holder.mediaLayout.setOnLongClickListener(mediaLongClickListener);

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 11) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            // Sent vote rows wire the layout and picture the same way as received ones.
            holder.voteLayout.setTag(msg);
            holder.voteLayout.setOnLongClickListener(voteLongClickListener);
            holder.voteLayout.setOnClickListener(voteClickListener);
            // The vote picture prefers an existing local original file over the crop URL.
            if (msg.getMsgLocalOriginalImage() != null && new File(msg.getMsgLocalOriginalImage()).exists()) {
                imageLoader.displayImage("file://" + msg.getMsgLocalOriginalImage(), holder.voteImage, imageOptions);
            } else {
                imageLoader.displayImage(msg.getMsgCropImage(), holder.voteImage, imageOptions);
            }
            holder.voteImage.setTag(msg);
            holder.voteImage.setOnClickListener(voteImageClickListener);
            holder.voteImage.setOnLongClickListener(voteLongClickListener);
            if (!TextUtils.isEmpty(msg.getMsgText())) {
                holder.voteText.setVisibility(View.VISIBLE);
                holder.voteText.setText(msg.getMsgText());
            } else {
                holder.voteText.setVisibility(View.GONE);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 12) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            // Sent location rows are bound the same way as received ones, including the address,
            // name and hidden fallback order.
            imageLoader.displayImage(msg.getLocationImage(), holder.locateImage, imageOptions);
            holder.locateLayout.setTag(msg);
            holder.locateLayout.setOnClickListener(locateClickListener);
            holder.locateLayout.setOnLongClickListener(locateLongClickListener);
            holder.locateImageBorder.setTag(msg);
            holder.locateImageBorder.setOnClickListener(locateClickListener);
            holder.locateImageBorder.setOnLongClickListener(locateLongClickListener);
            if (!TextUtils.isEmpty(msg.getLocationAddress())) {
                holder.locateText.setVisibility(View.VISIBLE);
                holder.locateText
                        .setText(TextFormatUtils.joinTrimmedParts(msg
                                .getLocationAddress()));
            } else if (!TextUtils.isEmpty(msg.getLocationName())) {
                holder.locateText.setVisibility(View.VISIBLE);
                holder.locateText.setText(msg.getLocationName());
            } else {
                holder.locateText.setVisibility(View.GONE);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 13) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }

            // Sent link rows do not set the 65 percent layout width that received link rows set.
            imageLoader.displayImage(msg.getLinkImage(), holder.linkImage, imageOptions);
            holder.linkLayout.setTag(msg);
            holder.linkLayout.setOnClickListener(linkClickListener);
            holder.linkLayout.setOnLongClickListener(linkLongClickListener);
            if (!TextUtils.isEmpty(msg.getLinkTitle())) {
                holder.linkTitle.setVisibility(View.VISIBLE);
                holder.linkTitle.setText(msg.getLinkTitle());
            } else {
                holder.linkTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(msg.getLinkBrief())) {
                holder.linkBrief.setVisibility(View.VISIBLE);
                holder.linkBrief.setText(msg.getLinkBrief());
            } else {
                holder.linkBrief.setVisibility(View.GONE);
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 17) {
            imageLoader.displayImage(getSelfAvatar(), holder.avatar, avatarOptions);

            if (msg.getSendState() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.GONE);
            } else if (msg.getSendState() == 2) {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFailFlag.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendFailFlag.setVisibility(View.GONE);
            }
            // Sent attachment rows do not set a layout width and, like received ones, long-press
            // through linkLongClickListener.
            holder.attachmentLayout.setTag(msg);
            holder.attachmentLayout.setOnClickListener(attachmentClickListener);
            holder.attachmentLayout.setOnLongClickListener(linkLongClickListener);
            if (!TextUtils.isEmpty(msg.getAttachmentName())) {
                holder.attachmentName.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(msg.getAttachmentName());
            } else {
                holder.attachmentName.setVisibility(View.GONE);
            }

            // Uses the same KB and MB thresholds as received attachment rows.
            if (msg.getAttachmentSize() > 0) {
                if (msg.getAttachmentSize() > 1023 && msg.getAttachmentSize() < 1048576) {
                    holder.attachmentSize.setText(NumberFormatUtils
                            .formatOneDecimal(msg.getAttachmentSize() / Math.pow(1024, 1)) + " KB");
                } else if (msg.getAttachmentSize() >= 1048576) {
                    holder.attachmentSize.setText(NumberFormatUtils
                            .formatOneDecimal(msg.getAttachmentSize() / Math.pow(1024, 2)) + " MB");
                } else if (msg.getAttachmentSize() < 1024) {
                    holder.attachmentSize.setText(msg.getAttachmentSize() + " b");
                }
            }

            if (msg.isCheckBoxVisible()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(msg.isSelected());
        } else if (getItemViewType(position) == 14) {
            // Notice rows only show text; they get no tag and no listener.
            holder.noticeText.setText(msg.getMsgText());
        } else if (getItemViewType(position) == 15) {
            // Link notice rows show their text and pass taps on the whole layout to onNoticeClick.
            holder.noticeText.setText(msg.getMsgText());
            holder.linkNoticeLayout.setTag(msg);
            holder.linkNoticeLayout.setOnClickListener(noticeClickListener);
        }

        // The same view object is returned whether it was inflated or recycled.
        return convertView;
    }

    /**
     * Used only by received rows. In a group chat the sender name is shown, taken from the friend
     * store or, when that is empty, from the group member store; in other chats the name view is
     * removed. The avatar URL follows the same friend-then-member order, and an empty result makes
     * the loader show the default avatar through showImageForEmptyUri.
     */
    private void bindHeader(Message2 msg, TextView nameView, ImageView avatarView) {
        if (msg.isGroup()) {
            String friendName = messageStore.getFriendName(msg.getSenderId());
            // When the friend name is empty, the member name is shown as returned, even if it too
            // is empty.
            nameView.setText(TextUtils.isEmpty(friendName) ? chatStore.getMemberName(msg.getSenderId()) : friendName);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        // The avatar lookup runs for one-to-one chats as well, since it is outside the group
        // check.
        String avatarUrl = messageStore.getFriendAvatar(msg.getSenderId());
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = chatStore.getMemberAvatar(msg.getSenderId());
        }
        imageLoader.displayImage(avatarUrl, avatarView, avatarOptions);
        // Tagging before wiring lets avatarClickListener read this message from the view.
        avatarView.setTag(msg);
        avatarView.setOnClickListener(avatarClickListener);
    }

    /**
     * Delegates straight to the base class.
     */
    @Override
    public void setData(Container<Message2> data) {
        super.setData(data);
    }

    /**
     * Copies the text into a new builder and strips all copied spans with clearSpans, then adds
     * one ChatUrlSpan for each URLSpan found on the original text, over the same range. For
     * example a URLSpan covering characters 4 to 15 becomes a ChatUrlSpan over 4 to 15. Start and
     * end are read from the original Spannable because the builder no longer holds those spans.
     * Any non-URL styling on the text is dropped. Callers check that the text is a Spannable
     * before calling.
     */
    private SpannableStringBuilder applyLinkSpans(TextView txtView) {
        CharSequence txt = txtView.getText();
        int endPos = txt.length();
        Spannable spanText = (Spannable) txtView.getText();

        URLSpan[] allSpans = spanText.getSpans(0, endPos, URLSpan.class);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(txt);
        spannableStr.clearSpans();
        for (URLSpan span : allSpans) {
            chatUrlSpan = new ChatUrlSpan(context, span.getURL());
            spannableStr.setSpan(chatUrlSpan,
                    spanText.getSpanStart(span),
                    spanText.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Text with no URLSpans comes back with no spans at all; the caller then adds leftSpan.
        return spannableStr;
    }

    /**
     * Same rebuild as applyLinkSpans, but each URLSpan becomes a WebUrlSpan; used for sent text
     * rows.
     */
    private SpannableStringBuilder applyFileLinkSpans(TextView txtView) {
        CharSequence txt = txtView.getText();
        int endPos = txt.length();
        Spannable spanText = (Spannable) txtView.getText();

        URLSpan[] allSpans = spanText.getSpans(0, endPos, URLSpan.class);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(txt);
        spannableStr.clearSpans();
        for (URLSpan span : allSpans) {
            webUrlSpan = new WebUrlSpan(context, span.getURL());
            spannableStr.setSpan(webUrlSpan,
                    spanText.getSpanStart(span),
                    spanText.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }

    /**
     * Reads the stored user from the preferences on every call, once for each bind of a sent row.
     */
    private String getSelfAvatar() {
        return UserPrefs.getUser(prefs).getAvatar();
    }

    /**
     * Holds the union of child views over all 18 layouts. Each layout fills only the fields its
     * case looks up and leaves the rest null, so a bind branch may touch only the fields its
     * matching case filled.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView memberName;
        CheckBox checkBox;
        RelativeLayout linkLayout;
        RelativeLayout locateLayout;
        RelativeLayout attachmentLayout;
        ImageView linkImage;
        TextView linkTitle;
        TextView linkBrief;
        TextView noticeText;
        ImageView locateImage;
        TextView locateText;
        TextView msgText;
        ImageView msgImage;
        ImageView mediaImage;
        ImageView msgImageBorder;
        RelativeLayout msgImageLayout;
        ImageView locateImageBorder;
        ProgressBar progressBar;
        ImageView sendFailFlag;
        ImageView voiceAnimationBtn;
        ImageButton voiceBtn;
        TextView voiceTime;
        TextView percent;
        ImageView voteImage;
        TextView voteText;
        TextView mediaText;
        ImageView readState;
        Button mediaVoice;
        TextView sendTime;

        LinearLayout mediaLayout;
        LinearLayout voteLayout;
        LinearLayout linkNoticeLayout;

        TextView attachmentName;
        TextView attachmentSize;
    }

    /**
     * Receives every tap and long press from the rows. Each callback gets the Message2 that the
     * adapter attached to the tapped view during the latest bind.
     */
    public interface MessageActionListener {
        void onAvatarClick(Message2 msg);

        /**
         * Also receives the voice button and the row's animation image, so the implementer can
         * change both during playback.
         */
        void onVoicePlay(Message2 msg, ImageButton imageButton, ImageView imageView);

        void onImageClick(Message2 msg);

        /**
         * Fired from both the vote layout and the vote picture.
         */
        void onVoteClick(Message2 msg);

        void onVideoClick(Message2 msg);

        void onMediaVoiceClick(Message2 msg);

        void onLinkClick(Message2 msg);

        void onLocateClick(Message2 msg);

        void onTextLongClick(Message2 msg);

        void onVoiceLongClick(Message2 msg);

        void onImageLongClick(Message2 msg);

        void onMediaLongClick(Message2 msg);

        void onVoteLongClick(Message2 msg);

        /**
         * Also fired by long presses on attachment rows.
         */
        void onLinkLongClick(Message2 msg);

        void onLocateLongClick(Message2 msg);

        /**
         * Fired only by link notice rows.
         */
        void onNoticeClick(Message2 msg);

        /**
         * Fired by taps on attachment layouts in both directions.
         */
        void onAttachmentClick(Message2 msg);
    }
}
