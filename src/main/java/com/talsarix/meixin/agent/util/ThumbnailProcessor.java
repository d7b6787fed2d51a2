/*
 * Plugs into Universal Image Loader as a display step that center-crops each loaded bitmap to a
 * 100x100 thumbnail before setting it on the target.
 */
package com.talsarix.meixin.agent.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ThumbnailProcessor implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {
		@Override
		public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
			imageAware.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
		}
}
