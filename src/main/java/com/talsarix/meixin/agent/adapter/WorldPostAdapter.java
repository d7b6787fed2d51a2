/*
 * Binds Post items to item_post_world rows showing the first picture, a short title, a title, body
 * text, a time-and-source line and a share icon. getView inflates or reuses a row through
 * WorldPostViewHolder and fills every field on each bind. It puts the post on the share icon's
 * tag, where the shared clickListener reads it and hands it to the OnPostClickListener. Empty
 * fields are cleared or hidden, so a recycled row shows nothing left over from its earlier item.
 */
package com.talsarix.meixin.agent.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.util.DateUtil;
import com.talsarix.meixin.agent.util.UrlBuilder;

public class WorldPostAdapter extends EntityListAdapter<Post> {
    private Context appContext;
    /**
     * May be null; share taps are then ignored.
     */
    private OnPostClickListener itemClickListener;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Shared by every row; reads the Post that getView stores on the share icon's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                Post post = (Post) v.getTag();
                itemClickListener.onPostClick(post);
            }
        }
    };

    public WorldPostAdapter(Context applicationContext, OnPostClickListener listener) {
        super(applicationContext);
        this.appContext = applicationContext;
        this.itemClickListener = listener;
        this.layoutInflater = LayoutInflater.from(applicationContext);
        this.imageLoader = ImageLoader.getInstance();
        // While loading, for an empty URI and on failure, load_default_pic is shown; images are
        // cached in memory and on disk, and EXIF orientation is applied.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_pic)
                .showImageForEmptyUri(R.drawable.load_default_pic)
                .showImageOnFail(R.drawable.load_default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * TargetApi limits lint's API check for this method to level 16 and up.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorldPostViewHolder viewHolder = null;
        // A recycled row already holds its WorldPostViewHolder in the tag, so the view lookups run
        // only once per inflated row.
        if (convertView == null) {
            convertView = layoutInflater
                    .inflate(R.layout.item_post_world, null);
            viewHolder = new WorldPostViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.shareView = (ImageView) convertView.findViewById(R.id.share);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WorldPostViewHolder) convertView.getTag();
        }

        Post post = (Post) getItem(position);
        // A null post leaves the row as it was last bound.
        if (post != null) {

            // Only the first image is shown, cropped to 750 x 360. The default picture is shown
            // when the list is null or empty.
            if (post.getPics() != null && post.getPics().size() > 0) {
                imageLoader.displayImage(
                        UrlBuilder.getCropPhotoUrl(post.getPics().get(0), 750, 360),
                        viewHolder.imageView, imageOptions);
            } else {
                imageLoader.displayImage(null, viewHolder.imageView, imageOptions);
            }
            // A missing short title hides the description line rather than showing it empty.
            if (!TextUtils.isEmpty(post.getShortTitle())) {
                viewHolder.descriptionView.setText(post.getShortTitle());
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }

            // The title is reset to empty text when missing, so an old title never stays in a
            // reused row.
            if (!TextUtils.isEmpty(post.getTitle())) {
                viewHolder.titleView.setText(post.getTitle());
            } else {
                viewHolder.titleView.setText("");
            }

            // The body prefers the full text, then the summary, and is cleared when both are
            // empty.
            if (!TextUtils.isEmpty(post.getText())) {
                viewHolder.contentView.setText(post.getText());
            } else if (!TextUtils.isEmpty(post.getSummary())) {
                viewHolder.contentView.setText(post.getSummary());
            } else {
                viewHolder.contentView.setText("");
            }

            // Builds the time line. With a created time and a referer of Daily, the text is the
            // formatted time followed by "  from Daily". With only a referer it begins with the
            // two spaces, and with neither the line is empty.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(post.getCreatedAt())) {
                sb.append(DateUtil.formatIsoToMonthDayTime(post.getCreatedAt()));
            }
            if (!TextUtils.isEmpty(post.getReferer())) {
                sb.append("  from ");
                sb.append(post.getReferer());
            }
            viewHolder.timeView.setText(sb.toString());

            // The tag is replaced on every bind, so a share tap reports the post the row shows
            // now.
            viewHolder.shareView.setTag(post);
            viewHolder.shareView.setOnClickListener(clickListener);
        }

        return convertView;
    }

    @Override
    public void setData(Container<Post> container) {
        super.setData(container);
    }

    /**
     * Called with the post whose share icon was tapped.
     */
    public interface OnPostClickListener {
        void onPostClick(Post post);
    }

    static class WorldPostViewHolder {
        ImageView imageView;
        ImageView shareView;
        TextView descriptionView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
    }

}
