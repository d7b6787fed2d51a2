/*
 * Decodes an image file at a reduced sample size, then re-encodes it as JPEG at falling quality
 * until it fits a size limit, and decodes that JPEG again. decodeSampledBitmap reads only the
 * image bounds first, picks a sample factor from the longer side, decodes, and passes the bitmap
 * to compressToLimit, which returns the final bitmap or null if decoding failed.
 */
package com.talsarix.meixin.agent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapDecoder {
	
	private static float ratioWidth = 10;
	private static float ratioHeight = 10;
	private static int sampleLimit = 7;
	
	public static Bitmap decodeSampledBitmap(String filePath, int width, int height){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		opt.inJustDecodeBounds = false;
		int imgWidth = opt.outWidth;
		int imgHeight = opt.outHeight;
		int inSampleSize = 1;
		// Only the longer side is compared with its bound. For example, a 4000x3000 file with
		// width 1000 gives 4000 / 1000 = 4. A square image matches neither branch and keeps factor
		// 1.
		if(imgWidth > imgHeight && imgWidth > width){
			inSampleSize = (int)(opt.outWidth / (float) width);
		}
		else if(imgWidth < imgHeight && imgHeight > height){
			inSampleSize = (int)(opt.outHeight / (float) height);
		}
		opt.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
		return compressToLimit(bitmap);
	}
	
	private static Bitmap compressToLimit(Bitmap image){
		if(image == null){
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// Quality steps down by 10 from 90 while the JPEG is over 300 KB. The KB count uses
		// integer division, so 308,000 bytes counts as 300 and passes. The loop stops at quality 0
		// even if the JPEG is still larger.
		while(os.toByteArray().length / 1024 > 300 && quality > 0){
			os.reset();
			quality = quality - 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		Bitmap temp = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, null);
		return temp;
	}
}
