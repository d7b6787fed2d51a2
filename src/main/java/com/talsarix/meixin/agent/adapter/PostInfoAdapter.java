/*
 * Binds Post entities from the inherited entity list to rows of item_post_info. Each row has a
 * cropped cover picture, a coloured category badge, an optional short title, the title and a body
 * text. Images load through the Universal Image Loader singleton with one set of options that fall
 * back to load_default_pic. The short title, title and body are written on every bind, including
 * their empty cases, so a recycled row shows the current post.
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
import com.talsarix.meixin.agent.util.UrlBuilder;

public class PostInfoAdapter extends EntityListAdapter<Post> {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public PostInfoAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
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
     * View.setBackground(Drawable) exists only from API 16. The annotation silences the lint check
     * but does not guard the call at runtime.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_post_info, null);
            holder = new PostHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.typeView = (TextView) convertView.findViewById(R.id.post_info_type);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (PostHolder) convertView.getTag();
        }

        // getItem must return a non-null Post here, because its fields are read with no null
        // check.
        Post post = (Post) getItem(position);
        // Only the first picture is used, requested through UrlBuilder as a 690 by 360 crop.
        if (post.getPics() != null && post.getPics().size() > 0) {
            imageLoader.displayImage(UrlBuilder.getCropPhotoUrl(post.getPics().get(0), 690, 360), holder.imageView, displayOptions);
        } else {
            // A null URI shows load_default_pic through showImageForEmptyUri and replaces any
            // image a recycled row still holds.
            imageLoader.displayImage(null, holder.imageView, displayOptions);
        }
        // Category 1 gives a green 资讯 (news) badge, 2 and 4 give a yellow 活动 (event) badge, and 3
        // gives a blue 项目 (project) badge.
        if (post.getCategory() == 1) {
            holder.typeView.setText("资讯");
            holder.typeView.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_green));
        } else if (post.getCategory() == 2 || post.getCategory() == 4) {
            holder.typeView.setText("活动");
            holder.typeView.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_yellow));
        } else if (post.getCategory() == 3) {
            holder.typeView.setText("项目");
            holder.typeView.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_blue));
        }
        // When the short title is empty, GONE removes its view from the layout so it takes no
        // space.
        if (!TextUtils.isEmpty(post.getShortTitle())) {
            holder.descriptionView.setText(post.getShortTitle());
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(post.getTitle())) {
            holder.titleView.setText(post.getTitle());
        } else {
            holder.titleView.setText("");
        }
        // The body uses the summary first, then the full text, then an empty string: a post with
        // no summary and text "abc" shows "abc".
        if (!TextUtils.isEmpty(post.getSummary())) {
            holder.contentView.setText(post.getSummary());
        } else if (!TextUtils.isEmpty(post.getText())) {
            holder.contentView.setText(post.getText());
        } else {
            holder.contentView.setText("");
        }

        return convertView;
    }

    /**
     * Sets the All-Post Infos in Container
     *
     * @param entities
     */
    @Override
    public void setEntities(Container<Post> entities) {
        super.setEntities(entities);
    }

    static class PostHolder {
        ImageView imageView;
        TextView descriptionView;
        TextView typeView;
        TextView titleView;
        TextView contentView;
    }

}
