/*
 * Lists ebook attachments. Each row has a cover image, a name, a badge that shows while a PDF is
 * not yet in the local attachments cache, and a PieProgress view. Covers are displayed through
 * Universal Image Loader, with the PDF icon used for the loading, empty-URI and failed states.
 * Tapping the thumbnail hands the ebook and that row's PieProgress to the listener given to the
 * constructor. Both travel in a map stored as the thumbnail's tag, so the caller can draw download
 * progress in the row that was tapped.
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
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.PieProgress;

import java.io.File;
import java.util.HashMap;

public class AttachmentAdapter extends EntityListAdapter<Ebook> {
    private Context context = null;

    /**
     * May be null, in which case thumbnail taps do nothing.
     */
    private OnAttachmentClickListener attachmentListener;

    /**
     * Built once and shared by every row; images are cached both in memory and on disk.
     */
    private DisplayImageOptions displayOptions;

    public AttachmentAdapter(Context context, OnAttachmentClickListener listener) {
        super(context);


        this.context = context;
        attachmentListener = listener;

        displayOptions = new DisplayImageOptions.Builder()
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        AttachmentViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_detail_attachment_progress, null);
            holder = new AttachmentViewHolder();

            holder.thumbnail = (ImageView) view.findViewById(R.id.image);
            holder.pdfBadge = (ImageView) view.findViewById(R.id.pdf_exist_iv);
            holder.nameText = (TextView) view.findViewById(R.id.text);
            holder.pieProgress = (PieProgress) view.findViewById(R.id.pie_progress);
            holder.progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);

            view.setTag(holder);
        } else {
            holder = (AttachmentViewHolder) view.getTag();
        }

        Ebook model = (Ebook) getItem(position);

        if (model != null) {

            // The cover and badge are only updated when the path is non-empty. With an empty path,
            // a recycled row keeps the thumbnail and badge state it had before.
            if (!TextUtils.isEmpty(model.getPath())) {

                ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(model.getCover()),holder.thumbnail, displayOptions);
                File file = null;
                // A substring test, so a path with ".pdf" anywhere in it counts. The cache file
                // name is the last segment of the legend, not the path: a legend of
                // "docs/plan.pdf" looks up "plan.pdf" under "attachments".
                if (model.getPath().contains(".pdf")) {
                    String name = new File(model.getLegend()).getName();
                    file = CacheDirs.getCacheFile(context, "attachments", name);
                    // The badge is visible while the cached file is missing and hidden once it
                    // exists.
                    if (!file.exists()){
                        holder.pdfBadge.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.pdfBadge.setVisibility(View.GONE);
                    }
                }
            }

            if (!TextUtils.isEmpty(model.getLegend())) {
                holder.nameText.setText(model.getLegend());
            }
            // A new map is built on each bind so the shared click listener reads this position's
            // ebook and progress view, not those of the row's earlier use.
            HashMap<String,Object> tag = new HashMap<>();
            tag.put("attachment",model);
            tag.put("view", holder.pieProgress);

            holder.thumbnail.setTag(tag);
            holder.thumbnail.setOnClickListener(clickListener);
        }
        return view;
    }

    /**
     * A single listener serves every row. It depends on the map tag set in getView with the keys
     * "attachment" and "view".
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (attachmentListener != null) {
                HashMap<String,Object> tag  = (HashMap<String,Object> )view.getTag();
                attachmentListener.onAttachmentClick((Ebook) tag.get("attachment"), (PieProgress) tag.get("view"));
            }
        }
    };

    @Override
    public void setItems(Container<Ebook> items) {
        super.setItems(items);
    }


    static class AttachmentViewHolder {
        public ImageView thumbnail;
        public ImageView pdfBadge;
        public TextView nameText;
        public PieProgress pieProgress;
        public LinearLayout progressLayout;
    }

    /**
     * Receives the tapped ebook together with the progress view of its row.
     */
    public interface OnAttachmentClickListener {
        void onAttachmentClick(Ebook attachment, PieProgress pieProgress);
    }
}
