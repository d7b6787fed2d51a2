/*
 * Shows a list of image albums, each row holding the album's directory name, its image count and a
 * thumbnail of its first image. Rows are recycled through an AlbumViewHolder kept in the row's
 * tag. The thumbnail comes from the shared ImageLoader. A bitmap it returns at once is shown
 * directly. Otherwise a default image is shown, and the load listener later finds the matching
 * image view inside parentView by its path tag.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.ImageGroup;
import com.talsarix.meixin.agent.util.ImageLoader;
import com.talsarix.meixin.agent.widget.AlbumImageView;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private Context context = null;
	private List<ImageGroup> albums = null;
	/**
	 * Container searched with findViewWithTag when an asynchronous thumbnail load finishes.
	 */
	private View parentView = null;

	public AlbumAdapter(Context context, List<ImageGroup> albums, View parentView) {
		this.albums = albums;
		this.context = context;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	/**
	 * Returns null for any index outside 0..size-1 instead of throwing, so -1 or size both give
	 * null.
	 */
	public ImageGroup getAlbum(int position) {
		if (position < 0 || position >= albums.size())
			return null;
		return albums.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AlbumViewHolder holder;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.group_item_image_iv);
			holder.title = (TextView) convertView.findViewById(R.id.group_item_title_tv);
			holder.count = (TextView) convertView.findViewById(R.id.group_item_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		ImageGroup album = getAlbum(position);
		if (album != null) {
			String imagePath = album.getFirstImgPath();
			holder.title.setText(album.getDirName());
			holder.count.setText(context.getString(R.string.image_count, album.getImageCount()));
			// The path tag lets the load callback find this view later. If the row is recycled for
			// another album first, its tag changes and the old path no longer matches this view.
			holder.image.setTag(imagePath);
			Bitmap bitmap = ImageLoader.getInstance().loadBitmap(imagePath, holder.image.getPoint(), new ImageLoader.ImageLoadListener() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imagePath) {
					ImageView image = (ImageView) parentView.findViewWithTag(imagePath);
					if (bitmap != null && image != null) {
						image.setImageBitmap(bitmap);
					}
				}
			});
			// A non-null result means the loader already had the bitmap. Null means the load is
			// pending, so the default image stays until the callback sets the real one.
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageResource(R.drawable.ic_default_image);
			}
		}
		return convertView;
	}

	static class AlbumViewHolder {
		public AlbumImageView image;
		public TextView title;
		public TextView count;
	}

}
