package com.talsarix.meixin.agent.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talsarix.meixin.agent.R;

/**
 * Shows the image at the "image_url" extra. An optional "small_image" (usually already cached)
 * shows first, until the large one has loaded.
 */
public class ActImageLarge extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_large);
        final ImageView imageView = (ImageView) findViewById(R.id.image_view);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        String smallImage = getIntent().getStringExtra("small_image");
        if (smallImage != null) {
            ImageLoader.getInstance().displayImage(smallImage, imageView, options);
        }
        ImageLoader.getInstance().loadImage(getIntent().getStringExtra("image_url"), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A small image still loading must not cover the large one.
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
