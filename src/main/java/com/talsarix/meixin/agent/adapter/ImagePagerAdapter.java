/*
 * Drives a ViewPager that seems endless by reusing a fixed list of ImageViews. Each position maps
 * to images[position % size]. Because one view serves many positions, instantiateItem moves the
 * view to its new page and records which position it was added for. destroyItem then removes a
 * view only if that position still owns it. State saving is turned off, so the pager restores no
 * page data.
 */
package com.talsarix.meixin.agent.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {

	private List<ImageView> images = null;

	// The position each shared page view was last added for.
	private final Map<View, Integer> owners = new IdentityHashMap<View, Integer>();
	
	public ImagePagerAdapter(List<ImageView> images) {
		this.images = images;
	}
	
	@Override
	public int getCount() {
		// The very large count lets the user keep swiping. Positions reach the list only through
		// the modulo in instantiateItem.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View view, int position) {
		// With 3 images, position 7 uses index 1. An empty list makes this divide by zero and
		// throw ArithmeticException.
		int index = position % images.size();
		((ViewPager) view).removeView(images.get(index));
		((ViewPager) view).addView(images.get(index));
		// Records the newest owner. With 3 images, positions 1 and 4 share one view; if 4 was
		// added last, destroying 1 leaves the view showing for page 4.
		owners.put(images.get(index), position);
		
		return images.get(index);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Integer owner = owners.get(object);
		// A view with no recorded owner is still removed, so views added some other way can still
		// be destroyed.
		if (owner == null || owner == position) {
			owners.remove(object);
			((ViewPager) container).removeView((View) object);
		}
	}

}
