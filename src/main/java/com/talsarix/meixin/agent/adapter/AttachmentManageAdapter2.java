/*
 * Lists e-book attachments as image cells with a caption and an optional delete button, and
 * reports taps to an OnAttachmentActionListener. Items come from the EntityListAdapter base,
 * filled through setData. Each bound row tags its image with a map holding the Ebook and its
 * PieProgress, and tags its delete button with the Ebook. This lets the two shared click listeners
 * recover the row's data at click time. setEditMode switches the delete buttons for every row by
 * redrawing the list.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.PieProgress;

import java.util.HashMap;

public class AttachmentManageAdapter2 extends EntityListAdapter<Ebook> {
	
	/**
	 * True hides the delete button on every row; false shows it.
	 */
	private boolean hideDelete;
	private Context context = null;
	/**
	 * Covers are cached in memory and on disk, and EXIF orientation is applied. No placeholder
	 * images are set.
	 */
	private DisplayImageOptions displayOptions;
	
	private OnAttachmentActionListener listener;
	
	/**
	 * Callbacks for the two row actions. Either may be skipped by passing a null listener, which
	 * turns clicks into no-ops.
	 */
	public interface OnAttachmentActionListener {
		public void onDelete(Ebook ebook);
		public void onImageClick(Ebook ebook, PieProgress progress);
	}
	
	public AttachmentManageAdapter2(Context context, OnAttachmentActionListener listener, boolean hideDelete) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.hideDelete = hideDelete;
		this.displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
		.build();
	}
	
	/**
	 * A true value hides delete buttons. notifyDataSetChanged rebinds the visible rows, so the
	 * change shows at once.
	 */
	public void setEditMode(boolean hideDelete) {
		this.hideDelete = hideDelete;
		notifyDataSetChanged();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment_manage, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.nameView = (TextView) convertView.findViewById(R.id.text);
            holder.progressView = (PieProgress) convertView.findViewById(R.id.pie_progress);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progress_layout);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Ebook attachment = getItem(position);
        if(attachment != null) {
        	// The cover is only loaded when the path is non-empty. The URL is built from getCover,
        	// not from the path that was tested.
        	if(!TextUtils.isEmpty(attachment.getPath())) {
        		ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(attachment.getCover()), holder.imageView, displayOptions);
        	}
        	
        	if(!TextUtils.isEmpty(attachment.getLegend())) {
        		holder.nameView.setText(attachment.getLegend());
        	}
        	
        	if (!hideDelete) {
        		holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
            	holder.deleteButton.setVisibility(View.GONE);
            }
        
            // A new map is made on each bind, so a recycled image view always carries the data of
            // the row it now shows.
            HashMap<String, Object> hashMap=new HashMap<String, Object>();
            hashMap.put("attachment", attachment);
            hashMap.put("view", holder.progressView);
            holder.imageView.setTag(hashMap);
            holder.imageView.setOnClickListener(previewClickListener);
        
    		// The tag is rewritten on every bind, so a recycled delete button reports the current
    		// row's Ebook.
    		holder.deleteButton.setTag(attachment);
    		holder.deleteButton.setOnClickListener(deleteClickListener);
        }

        return convertView;
    }
	
	@Override
	public void setData(Container<Ebook> container) {
		super.setData(container);
	}
	
	/**
	 * A single listener is shared by all rows. It reads the Ebook and progress view from the
	 * clicked image's tag map, as set in getView.
	 */
	private View.OnClickListener previewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> attachmentMap = (HashMap<String, Object>) v.getTag();
				listener.onImageClick((Ebook)attachmentMap.get("attachment"), (PieProgress)attachmentMap.get("view"));
			}
		}
	};
	
	/**
	 * Shared by all rows. The tag holds the Ebook bound last to this button.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(listener != null) {
        		listener.onDelete((Ebook)v.getTag());
        	}
        }
    };
	
	static class ViewHolder {
		public ImageView imageView;
		public ImageView deleteButton;
		public TextView nameView;
		public PieProgress progressView;
		public LinearLayout progressLayout;
	}
    
}
