/*
 * Shows a mixed list of Post items, choosing one of five row types from each post's kind id.
 * getItemViewType maps the kind id to a type, and getViewTypeCount declares how many types exist.
 * getView inflates item_post_world for world posts and item_post_info for every other type,
 * keeping the views in one shared PostViewHolder. World rows show a picture, titles, a time line
 * and a share icon, and a tap on the icon goes to the OnPostClickListener. The info-style rows
 * show a coloured type label instead, chosen from the post's category for info and other rows and
 * fixed for EB5 and auction rows.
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

public class PostListAdapter extends EntityListAdapter<Post> {
    private Context appContext;
    /**
     * May be null; share taps are then ignored.
     */
    private OnPostClickListener itemClickListener;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Row type ids. They must stay distinct and within 0 to getViewTypeCount() - 1, because the
     * list uses them to choose which recycled view to pass back as convertView.
     */
    private final int TYPE_WORLD = 0;
    private final int TYPE_INFO = 1;
    private final int TYPE_EB5 = 2;
    private final int TYPE_AUCTION = 3;
    private final int TYPE_OTHER = 4;

    /**
     * Shared by every world row; reads the Post that getView stores on the share icon's tag.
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

    public PostListAdapter(Context applicationContext, OnPostClickListener listener) {
        super(applicationContext);
        this.appContext = applicationContext;
        this.itemClickListener = listener;
        this.layoutInflater = LayoutInflater.from(applicationContext);
        this.imageLoader = ImageLoader.getInstance();
        // While loading, for an empty URI and on failure, load_default_pic is shown; images are
        // cached in memory and on disk.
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
     * Maps the post type to a row type: 4 is world, 5 info, 7 EB5 and 8 auction; any other type
     * falls to TYPE_OTHER, drawn as an info row. getItem must return a non-null Post here, because
     * getType is called without a check.
     */
    @Override
    public int getItemViewType(int position) {
        Post post = (Post) getItem(position);
        int type = post.getKindId();
        if (type == 4)
            return TYPE_WORLD;
        else if (type == 5)
            return TYPE_INFO;
        else if (type == 7)
            return TYPE_EB5;
        else if (type == 8)
            return TYPE_AUCTION;
        else
            return TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, which run from 0 to 4; a smaller count would
        // let getItemViewType return an out-of-range type.
        return 5;
    }

    /**
     * TargetApi marks this method for API 16 and up, where the View.setBackground calls used on
     * the type labels exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder viewHolder = null;
        // Only a newly inflated row needs the switch. A recycled convertView comes from the same
        // view type, so its layout and holder fields already match.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case TYPE_WORLD:
                    convertView = layoutInflater
                            .inflate(R.layout.item_post_world, null);
                    viewHolder = new PostViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.shareView = (ImageView) convertView.findViewById(R.id.share);
                    viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(viewHolder);
                    break;
                // Info, EB5, auction and other rows share item_post_info and the same holder
                // fields. They differ only in the label text and colour set below.
                case TYPE_OTHER:
                case TYPE_INFO:
                    convertView = layoutInflater
                            .inflate(R.layout.item_post_info, null);
                    viewHolder = new PostViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                    viewHolder.typeView = (TextView) convertView.findViewById(R.id.post_info_type);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(viewHolder);
                    break;
                // EB5 and auction rows are built the same way as info rows; the split matters only
                // when binding.
                case TYPE_EB5:
                    convertView = layoutInflater
                            .inflate(R.layout.item_post_info, null);
                    viewHolder = new PostViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                    viewHolder.typeView = (TextView) convertView.findViewById(R.id.post_info_type);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_AUCTION:
                    convertView = layoutInflater
                            .inflate(R.layout.item_post_info, null);
                    viewHolder = new PostViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                    viewHolder.typeView = (TextView) convertView.findViewById(R.id.post_info_type);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }

        // A null post leaves the row as it was inflated or last bound.
        Post post = (Post) getItem(position);
        if (post != null) {
            // getItemViewType is called again for each branch test and reads the same kind id, so
            // the branch taken matches the layout chosen above.
            if (getItemViewType(position) == TYPE_WORLD) {
                // Only the first image is shown, cropped to 750 x 360. With no images the default
                // picture is shown.
                if (post.getPics() != null && post.getPics().size() > 0) {
                    imageLoader.displayImage(
                            UrlBuilder.getCropPhotoUrl(post.getPics().get(0), 750, 360),
                            viewHolder.imageView, imageOptions);
                } else {
                    imageLoader.displayImage(null, viewHolder.imageView, imageOptions);
                }
                // A missing short title hides the description line instead of leaving it blank.
                if (!TextUtils.isEmpty(post.getShortTitle())) {
                    viewHolder.descriptionView.setText(post.getShortTitle());
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionView.setVisibility(View.GONE);
                }

                // An empty title leaves the earlier text in a recycled row.
                if (!TextUtils.isEmpty(post.getTitle())) {
                    viewHolder.titleView.setText(post.getTitle());
                }

                // The body prefers the full text and falls back to the summary; when both are
                // empty, the earlier text stays.
                if (!TextUtils.isEmpty(post.getText())) {
                    viewHolder.contentView.setText(post.getText());
                } else if (!TextUtils.isEmpty(post.getSummary())) {
                    viewHolder.contentView.setText(post.getSummary());
                }

                // Builds the time line. With a created time and a referer of Daily, the text is
                // the formatted time followed by "  from Daily". With only a referer it starts
                // with the two spaces, and with neither it is empty.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(post.getCreatedAt())) {
                    sb.append(DateUtil.formatIsoToMonthDayTime(post.getCreatedAt()));
                }
                if (!TextUtils.isEmpty(post.getReferer())) {
                    sb.append("  from ");
                    sb.append(post.getReferer());
                }
                viewHolder.timeView.setText(sb.toString());

                // Only world rows have a share icon; a tap on it reports this row's post through
                // clickListener.
                viewHolder.shareView.setTag(post);
                viewHolder.shareView.setOnClickListener(clickListener);
            } else if (getItemViewType(position) == TYPE_INFO || getItemViewType(position) == TYPE_OTHER) {
                // Without pictures the image is not reloaded, so a recycled info or other row
                // keeps its previous picture.
                if (post.getPics() != null && post.getPics().size() > 0) {
                    imageLoader.displayImage(
                            UrlBuilder.getCropPhotoUrl(post.getPics().get(0), 750, 360),
                            viewHolder.imageView, imageOptions);
                }
                // Categories 1, 2 or 4, and 3 each get their own label and oval colour. Any other
                // category leaves the label text and background as they were.
                if (post.getCategory() == 1) {
                    viewHolder.typeView.setText("独家");
                    viewHolder.typeView.setBackground(appContext.getResources().getDrawable(
                            R.drawable.xml_oval_green));
                } else if (post.getCategory() == 2
                        || post.getCategory() == 4) {
                    viewHolder.typeView.setText("活动");
                    viewHolder.typeView.setBackground(appContext.getResources().getDrawable(
                            R.drawable.xml_oval_yellow));
                } else if (post.getCategory() == 3) {
                    viewHolder.typeView.setText("项目");
                    viewHolder.typeView.setBackground(appContext.getResources().getDrawable(
                            R.drawable.xml_oval_blue));
                }
                if (!TextUtils.isEmpty(post.getShortTitle())) {
                    viewHolder.descriptionView.setText(post.getShortTitle());
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(post.getTitle())) {
                    viewHolder.titleView.setText(post.getTitle());
                }
                if (!TextUtils.isEmpty(post.getText())) {
                    viewHolder.contentView.setText(post.getText());
                } else if (!TextUtils.isEmpty(post.getSummary())) {
                    viewHolder.contentView.setText(post.getSummary());
                }
            } else if (getItemViewType(position) == TYPE_EB5) {
                // EB5 rows always get the EB5 label on a purple oval, whatever their category.
                if (post.getPics() != null && post.getPics().size() > 0) {
                    imageLoader.displayImage(
                            UrlBuilder.getCropPhotoUrl(post.getPics().get(0), 750, 360),
                            viewHolder.imageView, imageOptions);
                }
                viewHolder.typeView.setText("EB5");
                viewHolder.typeView.setBackground(appContext.getResources().getDrawable(
                        R.drawable.xml_oval_purple));
                if (!TextUtils.isEmpty(post.getShortTitle())) {
                    viewHolder.descriptionView.setText(post.getShortTitle());
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(post.getTitle())) {
                    viewHolder.titleView.setText(post.getTitle());
                }
                if (!TextUtils.isEmpty(post.getText())) {
                    viewHolder.contentView.setText(post.getText());
                } else if (!TextUtils.isEmpty(post.getSummary())) {
                    viewHolder.contentView.setText(post.getSummary());
                }
            } else if (getItemViewType(position) == TYPE_AUCTION) {
                // Auction rows get a fixed label on an orange oval; the rest of the binding
                // matches the other info-style rows.
                if (post.getPics() != null && post.getPics().size() > 0) {
                    imageLoader.displayImage(
                            UrlBuilder.getCropPhotoUrl(post.getPics().get(0), 750, 360),
                            viewHolder.imageView, imageOptions);
                }
                viewHolder.typeView.setText("拍卖");
                viewHolder.typeView.setBackground(appContext.getResources().getDrawable(
                        R.drawable.xml_oval_orange));
                if (!TextUtils.isEmpty(post.getShortTitle())) {
                    viewHolder.descriptionView.setText(post.getShortTitle());
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(post.getTitle())) {
                    viewHolder.titleView.setText(post.getTitle());
                }
                if (!TextUtils.isEmpty(post.getText())) {
                    viewHolder.contentView.setText(post.getText());
                } else if (!TextUtils.isEmpty(post.getSummary())) {
                    viewHolder.contentView.setText(post.getSummary());
                }
            }

        }

        return convertView;
    }

    @Override
    public void setData(Container<Post> container) {
        super.setData(container);
    }

    /**
     * Called with the post whose share icon was tapped in a world row.
     */
    public interface OnPostClickListener {
        void onPostClick(Post post);
    }

    /**
     * One holder class serves both layouts. shareView and timeView are set only for world rows,
     * and typeView only for info-layout rows, so the others stay null.
     */
    static class PostViewHolder {
        ImageView imageView;
        ImageView shareView;
        TextView descriptionView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView typeView;
    }
}
