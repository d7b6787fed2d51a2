/*
 * Shows each Movement as a row with an icon loaded through the Universal Image Loader singleton,
 * plus title and content text. The constructor builds one DisplayImageOptions that every row
 * shares. getView inflates item_movement when no recycled view is passed, caches the three views
 * in a holder on the view's tag, then binds the item at that position.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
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
import com.talsarix.meixin.agent.entity.Movement;
import com.talsarix.meixin.agent.util.UrlBuilder;

/**
 * Rows with an empty icon, title or content show the default image or empty text for that field.
 */
@SuppressWarnings("deprecation")
public class MovementAdapter extends EntityListAdapter<Movement>{
	private LayoutInflater inflater;
	/**
	 * The same default avatar appears while loading, for an empty URI and on failure. Loaded
	 * images are cached in memory and on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions avatarOptions;
	public MovementAdapter(Context context){
		super(context);
		inflater=LayoutInflater.from(context);
		avatarOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_f_avatar)
        .showImageForEmptyUri(R.drawable.default_f_avatar)
        .showImageOnFail(R.drawable.default_f_avatar)
        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
        .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
        .build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovementViewHolder holder;
		// Views are looked up once per inflated row and reached later through the tag, so
		// findViewById is not repeated on every bind.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_movement, null);
			holder=new MovementViewHolder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.movement_image_iv);
			holder.titleView=(TextView) convertView.findViewById(R.id.movement_title_tv);
			holder.contentView=(TextView) convertView.findViewById(R.id.movement_content_tv);
			convertView.setTag(holder);
		}else{
			holder=(MovementViewHolder) convertView.getTag();
		}
		Movement movement=(Movement) getItem(position);
		// The icon value goes through UrlBuilder.getPhotoUrl before loading. An empty icon starts
		// no load and shows the default image.
		if(!TextUtils.isEmpty(movement.getIcon())){
			ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(movement.getIcon()), holder.imageView,avatarOptions);
		}else{
			// The loader is called with null instead of leaving the view untouched, so a recycled
			// row's old image is replaced.
			ImageLoader.getInstance().displayImage(null, holder.imageView,avatarOptions);
		}
		// An empty title or content clears that view's text.
		if(!TextUtils.isEmpty(movement.getTitle())){
			holder.titleView.setText(movement.getTitle());
		}else{
			holder.titleView.setText("");
		}
		if(!TextUtils.isEmpty(movement.getContent())){
			holder.contentView.setText(movement.getContent());
		}else{
			holder.contentView.setText("");
		}
		
		return convertView;
	}

	@Override
	public void setData(Container<Movement> container) {
		super.setData(container);
	}
	
	static class MovementViewHolder{
		ImageView imageView;
		TextView titleView;
		TextView contentView;
	}

}
