/*
 * Shows a user's saved (collected) messages, using one of seven row layouts according to the
 * message type. getItemViewType maps the numeric type to a layout slot. getView uses the same slot
 * both to inflate and fill a ViewHolder and to decide which content to bind. Each row first shows
 * the creation date and the sender. For the user's own messages, the sender comes from the stored
 * profile in SharedPreferences; for others it comes from the friend and group-member DAOs. Images
 * load through the shared ImageLoader, with separate placeholder options for avatars and content.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.entity.Collection;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

public class CollectAdapter extends EntityListAdapter<Collection> {
	
	private Context context;
	private LayoutInflater inflater;
	private GroupMemberDao memberCache;
	private FriendDao contactCache;
	/**
	 * The id of the signed-in user. Messages with this creator id are treated as the user's own.
	 */
	private int selfId;
	private SharedPreferences prefs;
	private ImageLoader imageLoader;
	/**
	 * Uses the friend avatar placeholder while loading, for a null or empty URI, and on failure.
	 */
	private DisplayImageOptions avatarOptions;
	/**
	 * Used for message images, which fall back to the generic image placeholder in the same three
	 * cases.
	 */
	private DisplayImageOptions imageOptions;
	
	public CollectAdapter(Context context, SharedPreferences prefs, FriendDao contactCache, GroupMemberDao memberCache, int selfId) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.memberCache = memberCache;
		this.contactCache = contactCache;
		this.selfId = selfId;
		this.prefs = prefs;
		
		imageLoader = ImageLoader.getInstance();

	    avatarOptions = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.default_f_avatar)
	            .showImageForEmptyUri(R.drawable.default_f_avatar)
	            .showImageOnFail(R.drawable.default_f_avatar)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .considerExifParams(true)
	            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
	            .build();
	    
	    imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_image)
		.showImageForEmptyUri(R.drawable.ic_default_image)
		.showImageOnFail(R.drawable.ic_default_image)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
        .build();
	}

	/**
	 * Maps the message type to a layout slot from 0 to 6. Types 1–5 go to slots 0–4, type 7 to
	 * slot 5 and type 8 to slot 6. Type 6 and any other value fall back to slot 0, the text
	 * layout; for example, type 6 renders as plain text through msgText.
	 */
	@Override
    public int getItemViewType(int position) {
        Collection msg = getItem(position);
        if(msg.getType() == 1) {
        	return 0;
        } else if(msg.getType() == 2) {
        	return 1;
        } else if(msg.getType() == 3) {
        	return 2;
        } else if(msg.getType() == 4) {
        	return 3;
        } else if(msg.getType() == 5) {
        	return 4;
        } else if(msg.getType() == 7) {
        	return 5;
        } else if(msg.getType() == 8) {
        	return 6;
        }
        
        return 0;
    }

    /**
     * Must equal the number of distinct slots getItemViewType returns (0–6). ListView keeps one
     * recycle pool per slot, so a convertView always has the layout of the current slot.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
	        // The holder is stored only on newly inflated views. A recycled view of the same slot
	        // already has the holder fields its layout needs.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	switch (getItemViewType(position)) {
                // Every layout has send_time, avatar and member_name views, so the shared part of
                // the binding below works for all slots.
                case 0:
                	convertView = inflater.inflate(R.layout.item_collect_text, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
            		holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.msgText = ((TextView) convertView.findViewById(R.id.msg_text));
                	
                	convertView.setTag(holder);
                	break;
                case 1:
                	convertView = inflater.inflate(R.layout.item_collect_image, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
            		holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.msgImage = ((ImageView) convertView.findViewById(R.id.msg_image));
                	
                	convertView.setTag(holder);
                	break;
                case 2:
                	convertView = inflater.inflate(R.layout.item_collect_voice, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
            		holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	// For the voice slot only the button and duration view are kept; voiceTime is
                	// not filled below.
                	holder.voiceButton = ((ImageButton) convertView.findViewById(R.id.voice_btn));
                	holder.voiceTime = ((TextView) convertView.findViewById(R.id.voice_time));
                	
                	convertView.setTag(holder);
                	break;
                case 3:
                	convertView = inflater.inflate(R.layout.item_collect_media, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
                	holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.mediaText = ((TextView) convertView.findViewById(R.id.media_text));
                	holder.mediaImage = ((ImageView) convertView.findViewById(R.id.media_image));
                	
                	convertView.setTag(holder);
                	break;
                case 4:
                	convertView = inflater.inflate(R.layout.item_collect_vote, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
            		holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.voteImage = ((ImageView) convertView.findViewById(R.id.vote_image));
                	holder.voteText = ((TextView) convertView.findViewById(R.id.vote_text));
                	
                	convertView.setTag(holder);
                	break;
                case 5:
                	convertView = inflater.inflate(R.layout.item_collect_link, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
                	holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.linkTitle = ((TextView) convertView.findViewById(R.id.link_title));
                	holder.linkBrief = ((TextView) convertView.findViewById(R.id.link_brief));
                	holder.linkImage = ((ImageView) convertView.findViewById(R.id.link_image));
                	
                	convertView.setTag(holder);
                	break;
                case 6:
                	convertView = inflater.inflate(R.layout.item_collect_locate, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
                	holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.locateText = ((TextView) convertView.findViewById(R.id.locate_text));
                	holder.locateImage = ((ImageView) convertView.findViewById(R.id.locate_image));
                	
                	convertView.setTag(holder);
                	break;
                default:
                	convertView = inflater.inflate(R.layout.item_collect_text, null);
                	holder.sendTime = ((TextView) convertView.findViewById(R.id.send_time));
            		holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                	holder.memberName = ((TextView) convertView.findViewById(R.id.member_name));
                	holder.msgText = ((TextView) convertView.findViewById(R.id.msg_text));
                	
                	convertView.setTag(holder);
                	break;
                }
	        }else {
	               holder = (ViewHolder) convertView.getTag();
	        }
	        
	        Collection msg = getItem(position);
	        // Keeps the first 10 characters of the creation string. A string shorter than 10
	        // characters throws StringIndexOutOfBoundsException.
	        holder.sendTime.setText(msg.getCreateAt().substring(0, 10));
	        // For other senders the friend cache is tried before the group member cache, for both
	        // avatar and name. When neither cache knows the sender, the row shows the default
	        // avatar and an empty name.
	        if(msg.getCreatorId() != this.selfId) { //接收消息
	        	if(contactCache.getFriendAvatar(msg.getCreatorId()) != null) {
	        		imageLoader.displayImage(contactCache.getFriendAvatar(msg.getCreatorId()), holder.avatar, this.avatarOptions);
	        	} else if (memberCache.getMemberAvatar(msg.getCreatorId()) != null) {
	        		imageLoader.displayImage(memberCache.getMemberAvatar(msg.getCreatorId()), holder.avatar, this.avatarOptions);
	        	} else {
	        		// A null URI makes the loader show the default avatar, per
	        		// showImageForEmptyUri. This also replaces any image left from a recycled row.
	        		imageLoader.displayImage(null, holder.avatar, this.avatarOptions);
	        	}
	        	
	        	if(contactCache.getFriendName(msg.getCreatorId()) != null) {
	        		holder.memberName.setText(contactCache.getFriendName(msg.getCreatorId()));
	        	} else if (memberCache.getMemberName(msg.getCreatorId()) != null) {
	        		holder.memberName.setText(memberCache.getMemberName(msg.getCreatorId()));
	        	} else {
	        		holder.memberName.setText("");
	        	}
	        } else {
	        	// The user's own name and avatar come from the profile saved in prefs, not from
	        	// the caches.
	        	User user = UserPrefs.getUser(this.prefs);
	        	imageLoader.displayImage(user.getAvatar(), holder.avatar, this.avatarOptions);
	        	holder.memberName.setText(user.getDisplayName());
	        } 
	        
	        // The slot is recomputed here, and it matches the one used to inflate, so each branch
	        // only touches holder fields that its layout filled.
	        if(0 == getItemViewType(position)) {
	        	holder.msgText.setText(msg.getText());
	        } else if(1 == getItemViewType(position)) {
	        	imageLoader.displayImage(msg.getThumbImage(), holder.msgImage, this.imageOptions);
	        } else if(2 == getItemViewType(position)) {
	        	// The voice slot binds no message data; it only sets a minimum button width of 100
	        	// pixels.
	        	holder.voiceButton.setMinimumWidth(100);
	        } else if(3 == getItemViewType(position)) {
	        	holder.mediaText.setText(msg.getText());
	        	imageLoader.displayImage(msg.getThumbImage(), holder.mediaImage, this.imageOptions);
	        } else if(4 == getItemViewType(position)) {
	        	holder.voteText.setText(msg.getText());
	        	imageLoader.displayImage(msg.getThumbImage(), holder.voteImage, this.imageOptions);
	        } else if(5 == getItemViewType(position)) {
	        	// Links show title and brief as text, with an image from getImage rather than the
	        	// thumbnail.
	        	holder.linkTitle.setText(msg.getTitle());
	        	holder.linkBrief.setText(msg.getBrief());
	        	imageLoader.displayImage(msg.getImage(), holder.linkImage, this.imageOptions);
	        } else if(6 == getItemViewType(position)) {
	        	// Locations show the address text and an image from getImage.
	        	holder.locateText.setText(msg.getAddress());
	        	imageLoader.displayImage(msg.getImage(), holder.locateImage, this.imageOptions);
	        } else {
	        	holder.msgText.setText(msg.toString());
	        }

	        return convertView;
	}
	
	@Override
	public void setData(Container<Collection> container) {
		super.setData(container);
	}
	
	/**
	 * Has fields for all seven layouts, but each instance only fills those of its own slot; the
	 * rest stay null.
	 */
	static class ViewHolder {
		  TextView memberName;
		  TextView sendTime;
		  TextView msgText;
		  TextView voiceTime;
		  ImageView avatar;
		  TextView mediaText;
		  ImageView msgImage;
		  ImageView mediaImage;
		  TextView voteText;
		  ImageView voteImage;
		  TextView locateText;
		  ImageView locateImage;
		  TextView linkTitle;
		  TextView linkBrief;
		  ImageView linkImage;
		  ImageButton voiceButton;
	 }

}
