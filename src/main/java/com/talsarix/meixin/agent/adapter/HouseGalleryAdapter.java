/*
 * Shows each house gallery as a row with its name, photo count, up to two square previews and a
 * delete button. The constructor sets the preview size to a third of the screen width, and getView
 * fills a holder cached on the row's tag. One shared delete click listener is attached when a row
 * is inflated. It reads the gallery from the button's tag, which getView refreshes on every bind,
 * and passes it to OnGalleryDeleteListener.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.util.UrlBuilder;

public class HouseGalleryAdapter extends EntityListAdapter<HouseGallery> {

    private LayoutInflater inflater;
    private OnGalleryDeleteListener listener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * A third of the screen width in pixels, for example 1080 gives 360 (integer division).
     * UrlBuilder receives it as the square crop size for both previews.
     */
    private int columnWidth;

    public HouseGalleryAdapter(Context context, OnGalleryDeleteListener listener, int screenWidth) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        columnWidth = screenWidth / 3;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseGallery gallery = getItem(position);
        GalleryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_house_gallery_list, null);
            holder = new GalleryHolder();
            holder.firstPreview = (ImageView) convertView.findViewById(R.id.preview_1);
            holder.secondPreview = (ImageView) convertView.findViewById(R.id.preview_2);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(holder);
            // The listener is attached only when the row is created. The gallery it reports comes
            // from the tag that is set below on every bind.
            holder.deleteButton.setOnClickListener(deleteClickListener);
        } else {
            holder = (GalleryHolder)convertView.getTag();
        }
        // Set on every bind, recycled rows included, so a click reports the gallery now on screen
        // rather than one shown earlier.
        holder.deleteButton.setTag(gallery);

        holder.name.setText(gallery.getName());
        // A null photo list counts as 0 photos. With two or more photos the first two fill the
        // previews. With one photo the second preview is cleared with null, and with none both are
        // cleared, so a recycled row drops its old images.
        if (gallery.getPhotos() != null) {
            holder.count.setText(String.valueOf(gallery.getPhotos().size()));
            if (gallery.getPhotos().size() > 1) {
                String url = gallery.getPhotos().get(0).getPhoto();
                imageLoader.displayImage(UrlBuilder.getSquareCropPhotoUrl(url, columnWidth), holder.firstPreview, displayOptions);
                url = gallery.getPhotos().get(1).getPhoto();
                imageLoader.displayImage(UrlBuilder.getSquareCropPhotoUrl(url, columnWidth), holder.secondPreview, displayOptions);
            } else if (gallery.getPhotos().size() == 1) {
                String url = gallery.getPhotos().get(0).getPhoto();
                imageLoader.displayImage(UrlBuilder.getSquareCropPhotoUrl(url, columnWidth), holder.firstPreview, displayOptions);
                imageLoader.displayImage(null, holder.secondPreview, displayOptions);
            } else {
                imageLoader.displayImage(null, holder.firstPreview, displayOptions);
                imageLoader.displayImage(null, holder.secondPreview, displayOptions);
            }
        } else {
            holder.count.setText("0");
            imageLoader.displayImage(null, holder.firstPreview, displayOptions);
            imageLoader.displayImage(null, holder.secondPreview, displayOptions);
        }
        return convertView;
    }

    @Override
    public void setData(Container<HouseGallery> galleries) {
        super.setData(galleries);
    }

    /**
     * Receives the gallery that was stored on the clicked delete button's tag.
     */
    public interface OnGalleryDeleteListener {

        public void onDelete(HouseGallery gallery);
    }

    static class GalleryHolder {

        ImageView firstPreview;
        ImageView secondPreview;
        TextView name;
        TextView count;
        ImageButton deleteButton;
    }

    /**
     * Clicks are ignored when the constructor was given a null listener.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                HouseGallery gallery = (HouseGallery)v.getTag();
                listener.onDelete(gallery);
            }
        }
    };
}
