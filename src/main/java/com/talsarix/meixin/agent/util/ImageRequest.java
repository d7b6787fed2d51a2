/*
 * Holds the file path, target size and listener for one image load. Equality compares only the
 * path, so the loader's lists treat repeat requests for the same file as one entry.
 */
package com.talsarix.meixin.agent.util;

import android.graphics.Point;

public class ImageRequest {
	private String path = "";
	private Point size = null;
	private ImageLoader.ImageLoadListener callback = null;
	public ImageRequest(String path, Point size,
			ImageLoader.ImageLoadListener callback) {
		super();
		this.path = path;
		this.size = size;
		this.callback = callback;
	}

	public String getPath() {
		return path;
	}

	public Point getSize() {
		return size;
	}

	public ImageLoader.ImageLoadListener getCallback() {
		return callback;
	}

	/**
	 * Size and callback are ignored, so two requests for one file with different sizes or
	 * listeners are equal.
	 */
	@Override
	public boolean equals(Object object) {
		boolean is = true;
		if (this == object) {
			is = true;
		} else if (object == null) {
			is = false;
		} else if (getClass() != object.getClass())
			is = false;
		else {
			ImageRequest other = (ImageRequest) object;
			if (!path.equals(other.path))
				is = false;
		}
		return is;
	}

	@Override
	public String toString() {
		return "ImageRequest [mPath=" + path + ", mSize=" + size;
	}
}
