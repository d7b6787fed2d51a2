package com.talsarix.meixin.agent.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ThumbnailProcessor implements com.e.a.b.c.a_2 {
		@Override
		public void a(Bitmap bitmap, com.e.a.b.e.a_2 imageAware, com.e.a.b.a.f loadedFrom) {
			// Passes on a center-cropped 100 by 100 thumbnail instead of the full bitmap.
			imageAware.a(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
		}
}
