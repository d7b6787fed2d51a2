/*
 * Pages through a list of picture addresses: each time the pager asks for a page a new ImageView
 * is made, handed to the shared ImageLoader and added to the container, and it is removed again
 * when the page is destroyed. A null list gives zero pages.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page a picture address, each loaded into its own ImageView; the galleries swipe through it.
 */
public class ImageUrlPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> images;

	public ImageUrlPagerAdapter(Context context, List<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		// The view is added before its picture arrives; ImageLoader fills it when the load
		// completes.
		ImageLoader.getInstance().displayImage(images.get(position), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
