/*
 * Fills a grid of house photos, one square-cropped image per cell. The constructor sets the crop
 * size to half the screen width. getView reuses the holder from the cell's tag and asks the shared
 * ImageLoader for the photo URL that UrlBuilder builds. ic_default_image stands in while loading,
 * for a missing URL and after a failed load.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HousePhoto;
import com.talsarix.meixin.agent.util.UrlBuilder;

public class HouseImageAdapter extends EntityListAdapter<HousePhoto> {

    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Half the screen width, for example 720 gives 360. Every cell requests a square crop of that
     * size.
     */
    private int columnWidth;

    public HouseImageAdapter(Context context, int screenWidth) {
        super(context);
        inflater = LayoutInflater.from(context);
        columnWidth = screenWidth / 2;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_image)
                .showImageForEmptyUri(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_house_image_grid, null);
            holder = new GridImageHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (GridImageHolder) convertView.getTag();
        }

        HousePhoto photo = getItem(position);
        // Runs on every bind, so a recycled cell's image is replaced by the photo for this
        // position.
        imageLoader.displayImage(UrlBuilder.getSquareCropPhotoUrl(photo.getPhoto(), columnWidth), holder.image, displayOptions);
        return convertView;
    }

    @Override
    public void setData(Container<HousePhoto> photos) {
        super.setData(photos);
    }

    static class GridImageHolder {
        ImageView image;
    }
}
