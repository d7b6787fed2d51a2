/*
 * Binds ProgressModel attachments to item_attachment_progress rows that show a thumbnail, a name
 * and a marker for PDF files not yet found in the local attachments cache. getView inflates or
 * reuses rows through AttachmentProgressViewHolder and tags the image with a map that holds the
 * model and the row's PieProgress. The shared itemClickListener reads that map and passes both
 * values to the OnAttachmentClickListener, so the caller gets the progress view of the row that
 * was tapped.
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

public class AttachmentProgressAdapter extends EntityListAdapter<ProgressModel> {
    private Context appContext = null;
    /**
     * May be null; taps are then ignored.
     */
    private OnAttachmentClickListener clickListener;
    private DisplayImageOptions imageOptions;

    /**
     * Shared by all rows. The "attachment" and "view" keys must match the ones getView puts in the
     * map, or the casts receive null.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> hashMap = (HashMap<String, Object>) v.getTag();
                clickListener.onAttachmentClick((ProgressModel) hashMap.get("attachment"),
                        (PieProgress) hashMap.get("view"));
            }
        }
    };

    public AttachmentProgressAdapter(Context applicationContext, OnAttachmentClickListener listener) {
        super(applicationContext);
        this.appContext = applicationContext;
        this.clickListener = listener;
        // While loading, for an empty URI and on failure, the ic_attach_pdf drawable is shown;
        // images are cached in memory and on disk, and EXIF orientation is applied.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentProgressViewHolder viewHolder = null;
        // A recycled row already carries its holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(appContext)
                    .inflate(R.layout.item_attachment_progress, null);
            viewHolder = new AttachmentProgressViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.pdfExistView = (ImageView) convertView.findViewById(R.id.pdf_exist_iv);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            viewHolder.pieProgress = (PieProgress) convertView.findViewById(R.id.pie_progress);
            viewHolder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progress_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttachmentProgressViewHolder) convertView.getTag();
        }

        ProgressModel model = (ProgressModel) getItem(position);
        // A null item leaves the row unchanged.
        if (model != null) {
            // With no thumbnail URL, the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(model.getThumbnailUrl())) {
                ImageLoader.getInstance().displayImage(
                        UrlBuilder.getPhotoUrl(model.getThumbnailUrl()),
                        viewHolder.imageView, imageOptions);
            }
            if (!TextUtils.isEmpty(model.getName())) {
                viewHolder.textView.setText(model.getName());
            }
            // Checked only when the file URL contains ".pdf" anywhere and a name is present.
            // Other rows leave the marker's visibility untouched.
            if (!TextUtils.isEmpty(model.getFileUrl()) && model.getFileUrl().contains(".pdf")
                    && model.getName() != null) {
                // File.getName keeps only the last path segment of the name, so a name such as
                // docs/plan.pdf is looked up as plan.pdf in the attachments cache directory that
                // CacheDirs resolves.
                String fileName = new File(model.getName()).getName();
                File targetFile = CacheDirs.getCacheFile(appContext,
                        "attachments", fileName);
                // The marker is shown while the cached copy is missing and hidden once the file
                // exists there.
                if (!targetFile.exists()) {
                    viewHolder.pdfExistView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.pdfExistView.setVisibility(View.GONE);
                }
            }

            // A new map is built on every bind, so a tap on a recycled row reports its current
            // model and progress view.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("attachment", model);
            hashMap.put("view", viewHolder.pieProgress);
            viewHolder.imageView.setTag(hashMap);
            viewHolder.imageView.setOnClickListener(itemClickListener);
        }
        return convertView;

    }

    @Override
    public void setData(Container<ProgressModel> container) {
        super.setData(container);
    }

    /**
     * The caller gets both the attachment and its row's PieProgress, for example to draw download
     * progress on the tapped row.
     */
    public interface OnAttachmentClickListener {
        void onAttachmentClick(ProgressModel attachment, PieProgress view);
    }

    static class AttachmentProgressViewHolder {
        public ImageView imageView;
        public ImageView pdfExistView;
        public TextView textView;
        public PieProgress pieProgress;
        public LinearLayout progressLayout;
    }

}
