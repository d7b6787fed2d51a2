/*
 * Backs a photo-picking grid in which each cell shows one local image path with a check box.
 * Tapping the cell's click area flips the box and adds the path to selectedPaths or removes it.
 * The selection starts as the list that SelectedImagesStore holds for this context, and
 * getSelectedPaths returns that same list object. Thumbnails come from the app's ImageLoader,
 * which either returns a bitmap at once or delivers it later through a callback that finds the
 * target cell by its path tag inside parentView.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.util.ImageLoader;
import com.talsarix.meixin.agent.util.SelectedImagesStore;
import com.talsarix.meixin.agent.widget.AlbumImageView;

import java.util.ArrayList;

/***
 * 图片选择适配器
 *
 */
public class PhotoPickerAdapter extends BaseAdapter {

	private Context context = null;

	private ArrayList<String> paths = new ArrayList<String>();

	private ArrayList<String> selectedPaths = new ArrayList<String>();

	/**
	 * Searched by tag when an asynchronous load finishes, so it must contain the grid's cells.
	 */
	private View parentView = null;

	@Override
	public Object getItem(int position) {
		return getPhoto(position);
	}

	public PhotoPickerAdapter(Context context, ArrayList<String> paths,
			View parentView) {
		this.paths = paths;
		this.context = context;
		this.selectedPaths = SelectedImagesStore.getSelectedImages(context);
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	/**
	 * Out-of-range positions return null instead of throwing: with 3 paths, positions -1 and 3
	 * both give null.
	 */
	public String getPhoto(int position) {
		if (position < 0 || position >= paths.size()) {
			return null;
		} else {
			return paths.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PhotoHolder holder;
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_photo_list, null);
			holder.imageView = (AlbumImageView) convertView
					.findViewById(R.id.list_item_iv);
			holder.clickArea = convertView
					.findViewById(R.id.list_item_cb_click_area);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.list_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		final String path = getPhoto(position);

		// The tag records which path this possibly recycled cell now shows. The callback looks up
		// the cell by that tag, so a late bitmap reaches only a cell that still shows its path.
		holder.imageView.setTag(path);
		Bitmap bitmap = ImageLoader.getInstance().loadBitmap(path,
				holder.imageView.getPoint(),
				new ImageLoader.ImageLoadListener() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String url) {
						ImageView imageView = (ImageView) parentView
								.findViewWithTag(url);
						if (bitmap != null && imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});

		// A non-null return means the bitmap was already available. Otherwise the default image
		// fills the cell until the callback sets the loaded one.
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.imageView.setImageResource(R.drawable.ic_default_image);
		}
		// Reset first, because the view may be recycled from a checked cell; a matching path in
		// the selection then checks it again.
		holder.checkBox.setChecked(false);
		for (String p : selectedPaths) {
			if (p.equals(path)) {
				holder.checkBox.setChecked(true);
			}
		}

		// The listener is replaced on each bind so that it captures this cell's path and holder.
		holder.clickArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean b = holder.checkBox.isChecked();
				holder.checkBox.setChecked(!b);
				if (!b) {// 处于选中状态，点击后应该加入selected
					addSelected(path);
				} else {//取消选中状态,从selected中删除
					removeSelected(path);
				}
			}
		});
		return convertView;
	}

	private void addSelected(String path) {
		if (!selectedPaths.contains(path)) {
			selectedPaths.add(path);
		}
	}

	private void removeSelected(String path) {
		selectedPaths.remove(path);
	}

	public ArrayList<String> getSelectedPaths() {
		return this.selectedPaths;
	}

	static class PhotoHolder {
		public AlbumImageView imageView;
		public View clickArea;
		public CheckBox checkBox;
	}

}
