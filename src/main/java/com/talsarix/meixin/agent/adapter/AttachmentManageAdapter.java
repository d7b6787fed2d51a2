/*
 * Binds attachment rows (ProgressModel items) to item_attachment_manage views that show a
 * thumbnail, a name and a delete icon. getView creates or reuses each row through
 * AttachmentManageViewHolder, then stores the model on the image's tag and on the delete icon's
 * tag. Two shared click listeners read those tags back and forward the model to the
 * OnAttachmentActionListener given to the constructor. The hideDelete flag is set by the
 * constructor and by setEditMode, and getView reads it on every bind, so a change shows only once
 * the list rebinds its rows.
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
import com.talsarix.meixin.agent.entity.ProgressModel;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.PieProgress;

import java.io.File;
import java.util.HashMap;

/**
 * Like AttachmentProgressAdapter, but each row also has a delete button whose visibility depends
 * on hideDelete.
 */
public class AttachmentManageAdapter extends EntityListAdapter<ProgressModel> {
    private Context appContext = null;
    /**
     * May be null; both click listeners then ignore taps.
     */
    private OnAttachmentActionListener listener;
    private DisplayImageOptions imageOptions;
    /**
     * True hides the delete icon on every row, false shows it.
     */
    private boolean hideDelete;

    /**
     * Shared by all rows. It expects the tapped view's tag to be the map built in getView, with
     * the model under "attachment" and the row's PieProgress under "view", so the key strings must
     * match in both places.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> hashMap = (HashMap<String, Object>) v.getTag();
                listener.onAttachmentClick((ProgressModel) hashMap.get("attachment"),
                        (PieProgress) hashMap.get("view"));
            }
        }
    };

    /**
     * Shared by all rows; reads the ProgressModel that getView stores on the delete icon's tag.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAttachmentDelete((ProgressModel) v.getTag());
            }
        }
    };

    public AttachmentManageAdapter(Context applicationContext, OnAttachmentActionListener listener,
                                   boolean hideDelete) {
        super(applicationContext);
        this.appContext = applicationContext;
        this.listener = listener;
        this.hideDelete = hideDelete;
        // While loading, for an empty URI and on failure, the ic_attach_pdf drawable is shown;
        // decoded images are cached in memory and on disk, and EXIF orientation is applied.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_attach_pdf)
                .showImageForEmptyUri(R.drawable.ic_attach_pdf)
                .showImageOnFail(R.drawable.ic_attach_pdf)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * The argument is stored as hideDelete, so passing true hides the delete icons.
     * notifyDataSetChanged makes the list call getView again for the visible rows, which is where
     * the visibility is applied.
     */
    public void setEditMode(boolean hideDelete) {
        this.hideDelete = hideDelete;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentManageViewHolder viewHolder = null;
        // A recycled row already holds its AttachmentManageViewHolder in its tag, so the id
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(appContext)
                    .inflate(R.layout.item_attachment_manage, null);
            viewHolder = new AttachmentManageViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            viewHolder.pieProgress = (PieProgress) convertView.findViewById(R.id.pie_progress);
            viewHolder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progress_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttachmentManageViewHolder) convertView.getTag();
        }

        ProgressModel model = (ProgressModel) getItem(position);
        // A null item leaves the row as it was last bound.
        if (model != null) {
            // The thumbnail is requested only when the file URL is non-empty, and the address
            // loaded is the thumbnail URL passed through UrlBuilder.getPhotoUrl.
            if (!TextUtils.isEmpty(model.getFileUrl())) {
                ImageLoader.getInstance().displayImage(
                        UrlBuilder.getPhotoUrl(model.getThumbnailUrl()),
                        viewHolder.imageView, imageOptions);
                if (model.getFileUrl().contains(".pdf")) {
                    String fileName = new File(model.getName()).getName();
                    File targetFile = CacheDirs.getCacheFile(appContext,
                            "attachments", fileName);
                    if (!targetFile.exists()) {
                    }
                }
            }

            // An empty name leaves the text from an earlier binding of a recycled row.
            if (!TextUtils.isEmpty(model.getName())) {
                viewHolder.textView.setText(model.getName());
            }
            if (!hideDelete) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
            }

            // A new map is built on each bind, so a recycled row's image reports the model it
            // shows now and not the one it held before.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("attachment", model);
            hashMap.put("view", viewHolder.pieProgress);
            viewHolder.imageView.setTag(hashMap);
            viewHolder.imageView.setOnClickListener(itemClickListener);

            // The delete icon carries the bare model rather than a map, matching what
            // deleteClickListener casts it to.
            viewHolder.deleteView.setTag(model);
            viewHolder.deleteView.setOnClickListener(deleteClickListener);

        }
        return convertView;

    }

    @Override
    public void setData(Container<ProgressModel> container) {
        super.setData(container);
    }

    /**
     * Implemented by the caller to handle the two row actions. It receives the model, and for taps
     * on the image also that row's PieProgress.
     */
    public interface OnAttachmentActionListener {
        void onAttachmentDelete(ProgressModel attachment);

        void onAttachmentClick(ProgressModel attachment, PieProgress view);
    }

    static class AttachmentManageViewHolder {
        public ImageView imageView;
        public ImageView deleteView;
        public TextView textView;
        public PieProgress pieProgress;
        public LinearLayout progressLayout;
    }

}
