package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;

import java.util.ArrayList;

public class ImagePathAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;
    private DisplayImageOptions displayOptions;

    public ImagePathAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_image)
                .showImageForEmptyUri(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PathImageHolder holder = null;
        if (convertView == null) {
            holder = new PathImageHolder();
            // Inflating with the parent and false applies the layout's parameters without
            // attaching the view, because the list attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
            holder.image = (ImageView)convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (PathImageHolder)convertView.getTag();
        }

        String path = paths.get(position);
        holder.image.setTag(path);
        ImageLoader.getInstance().displayImage("file://" + path, holder.image, displayOptions);

        return convertView;
    }

    private class PathImageHolder {
        ImageView image;
    }
}
