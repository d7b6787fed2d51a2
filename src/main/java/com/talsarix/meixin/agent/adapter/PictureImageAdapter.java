/*
 * Fills an inner image grid for one message group, with each cell showing a message's cropped
 * image. A tap opens ActMsgListImageGallery and passes it the group's original images, the tapped
 * position and that message. The constructor collects the original-image addresses once, in group
 * order, so index i of that list matches cell i.
 */
package com.talsarix.meixin.agent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActMsgListImageGallery;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;

import java.util.ArrayList;

/**
 * Picture Image Adapter
 * 
 */
public class PictureImageAdapter extends BaseAdapter {

	/**
	 * Holds a single inner list with each message's original-image address in group order; the
	 * click handler flattens it into the gallery's list.
	 */
	private ArrayList<ArrayList<String>> pathLists;
	private Container<Message2> group;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;

	/**
	 * group must be non-null because it is iterated here. context must be an Activity, because the
	 * click handler casts it to start the gallery.
	 */
	public PictureImageAdapter(Context context, Container<Message2> group) {
		this.group = group;
		this.context = context;
		pathLists = new ArrayList<>();
		ArrayList<String> paths = new ArrayList<>();
		for (Message2 message : group) {
			paths.add(message.getMsgOriginalImage());
		}
		pathLists.add(paths);
		inflater = LayoutInflater.from(context);
		// ic_default_image is shown while loading, for an empty URI and on failure; loaded images
		// are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_image)
				.showImageForEmptyUri(R.drawable.ic_default_image)
				.showImageOnFail(R.drawable.ic_default_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return this.group == null ? 0 : this.group.size();
	}

	@Override
	public Object getItem(int position) {
		return this.group == null ? null : this.group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ImageHolder holder;

		if (view == null) {
			view = this.inflater.inflate(R.layout.item_picture_image, null);

			holder = new ImageHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.image_view);

			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}

        final Message2 message = group.get(position);

		// Cells show the cropped image, while the gallery receives the original images.
		ImageLoader.getInstance().displayImage(message.getMsgCropImage(), holder.imageView, displayOptions);

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Only String entries are copied. For a group of three messages the gallery gets
                // three originals, and position 1 points at the second.
                ArrayList<String> image = new ArrayList<String>();
                for (Object obj : pathLists) {
                    if (obj instanceof ArrayList) {
                        ArrayList<Object> list = (ArrayList<Object>) obj;
                        for (Object o : list) {
                            if (o instanceof String) {
                                image.add((String)o);
                            }
                        }
                    }
                }
				Intent intent = new Intent(context,
						ActMsgListImageGallery.class);
				intent.putExtra("image", image);
				intent.putExtra("position", position);
                // The calling Activity receives the gallery's result under request code 4201.
                intent.putExtra("msg", message);
				((Activity) context).startActivityForResult(intent,
						4201);
			}
		});

		return view;
	}

	static class ImageHolder {
		public ImageView imageView;
	}

}
