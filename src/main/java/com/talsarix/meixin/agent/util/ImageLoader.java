/*
 * Loads bitmaps from file paths asynchronously through a process-wide singleton that combines an
 * LRU memory cache with a three-thread pool. loadBitmap returns a cached bitmap at once or queues
 * a request. dispatchRequests moves the newest pending requests onto free threads. Each worker
 * decodes a downsampled image, posts it to an ImageHandler and caches it. The handler calls
 * finishRequest before notifying the listener, which keeps the queue draining. Only the cache is
 * guarded by synchronized; the two lists and loading are changed in loadBitmap's call path and in
 * handleMessage.
 */
package com.talsarix.meixin.agent.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.talsarix.meixin.agent.MXApplication;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageLoader {
	private static ImageLoader instance = new ImageLoader();
	private LruCache<String, Bitmap> cache = null;
	private ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(3);	
	private ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
	private ArrayList<ImageRequest> runningRequests = new ArrayList<ImageRequest>();
	private boolean loading = false;
	private ImageLoader(){	
		// Cache capacity is a quarter of the heap limit in KB, so a 256 MB limit gives 65536.
		// sizeOf must also report KB so the units match.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024); 
		int cacheSize = maxMemory/4; 
		cache = new LruCache<String, Bitmap>(cacheSize){
			@Override
            protected int sizeOf(String key, Bitmap realValue) { 
				return sizeOfBitmap(key, realValue); 
            }  
			
			protected int sizeOfBitmap(String key, Bitmap realValue){
				// Row bytes times height is the size of the pixel buffer. Dividing by 1024
				// truncates, so a bitmap under 1 KB counts as 0.
				return realValue.getRowBytes() * realValue.getHeight() / 1024; 
			}
		};
	}
	
	public static ImageLoader getInstance(){
		return instance;
	}
	
	@SuppressLint("HandlerLeak")
	public Bitmap loadBitmap(String filePath, Point size, ImageLoadListener callback){
		Bitmap bitmap = getCache(filePath);
		// On a miss this returns null now, and the bitmap arrives later through the listener.
		if(bitmap == null){
			enqueueRequest(new ImageRequest(filePath, size, callback));
		}
		return bitmap;
	}
	
	private void enqueueRequest(ImageRequest request){
		if(request != null && !TextUtils.isEmpty(request.getPath())){
			// Removing first moves an equal request, meaning one with the same path, to the end of
			// the list. A repeat therefore becomes the newest entry rather than a duplicate.
			pendingRequests.remove(request);
			pendingRequests.add(request);
			// While loading is true, new requests wait for finishRequest to dispatch them.
			if(!loading){
				dispatchRequests();
			}
		}
	}
	
	private void finishRequest(ImageRequest request){
		if(request != null && !TextUtils.isEmpty(request.getPath())){
			runningRequests.remove(request);
			// Requests stay in pendingRequests while they run, so a finished request must leave
			// both lists. loading clears only once nothing is pending.
			pendingRequests.remove(request);
			if(pendingRequests.size() > 0){
				dispatchRequests();
			}
			else{
				loading = false;
			}
		}
	}
	
	private void dispatchRequests(){
		loading = true;
		if(runningRequests.size() < executor.getCorePoolSize()){
			int available = executor.getCorePoolSize() - runningRequests.size();
			if(pendingRequests.size() < available){
				for(ImageRequest request : pendingRequests){
					submitRequest(request);
				}
			}
			else{
				ImageRequest request = null;
				// Takes the newest requests from the end of the list. For example, with 3 core
				// threads, 1 running and 5 pending, available is 2 and indices 4 and 3 are
				// submitted. A chosen entry that is already running is skipped by submitRequest,
				// and no other entry takes its place in this pass.
				int begin = pendingRequests.size() - available;
				for(int i = pendingRequests.size() - 1; i >= begin; i--){
					request = pendingRequests.get(i);
					submitRequest(request);
				}
			}
		}
	}
	
	private void submitRequest(final ImageRequest request){
		if(runningRequests.contains(request)){
			return;
		}
		runningRequests.add(request);
		final ImageHandler handler = new ImageHandler(this, request);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A missing or zero size falls back to the screen size.
				Point size = request.getSize();
				if(size == null || size.x == 0 || size.y == 0)
					size = ScreenUtils.getScreenSize(MXApplication.getInstance().getApplicationContext());
				Bitmap bitmap = decodeFile(request.getPath(), size.x, size.y, false);
				// The bitmap, possibly null, is posted before it is cached. putCache ignores null,
				// so a failed decode is tried again on the next request for that path.
				Message msg = handler.obtainMessage();
				msg.obj = bitmap;
				handler.sendMessage(msg);
				putCache(request.getPath(), bitmap);
			}
		});
	}
	
	private void putCache(String filePath, Bitmap bitmap){
		// An existing entry is kept, so only the first decoded bitmap for a path is stored.
		if(getCache(filePath) == null){
			if(bitmap != null){
				synchronized(cache){
					cache.put(filePath, bitmap);					
				}
			}
		}
	}
	
	private Bitmap getCache(String filePath){
		Bitmap bitmap = null;
		synchronized(cache){
			bitmap = cache.get(filePath);	
			if(bitmap != null){
				// Removing and re-inserting the hit marks it as the most recently used before it
				// is returned.
				cache.remove(filePath);
				cache.put(filePath, bitmap);
			}
		}
		return bitmap;
	}
	
	private Bitmap decodeFile(String filePath,
			final int reqWidth, final int reqHeight, boolean isHQDecodingEnabled) {
		Bitmap bitmap = null;
		File imageFile = new File(filePath);
		if (imageFile.exists()) {
			FileInputStream fis = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			if (!isHQDecodingEnabled) {
				// The low-quality path enlarges the factor, so a computed 2 becomes 2 + 1 + 2 = 5.
				options.inSampleSize = options.inSampleSize
						+ options.inSampleSize / 2 + 2;
			}
			// RGB_565 uses 2 bytes per pixel instead of 4.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			try {
				fis = new FileInputStream(imageFile);
				bitmap = BitmapFactory.decodeStream(fis, null, options);
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// For example, a 4000x3000 image requested at 1080x1920 gives a height ratio of
		// round(1.56) = 2 and a width ratio of round(3.70) = 4, so 2 is chosen. Then 12,000,000 /
		// 4 = 3,000,000 is below the cap of 4,147,200, so the loop leaves it at 2.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will guarantee final image with both dimensions larger than or equal to the requested height and width
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			// This offers some additional logic in case the image has a strange aspect ratio. For example, a panorama may have a much larger width than height. In these cases the total pixels might still end up being too large to fit into memory. So we should be more aggressive with sample down the image (=larger inSampleSize)
			final float totalPixels = width * height;
			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	
	public interface ImageLoadListener{
		void onImageLoaded(Bitmap bitmap, String filePath);
	}
	
	/**
	 * The loader and request are held weakly. If the request has been collected, the listener is
	 * not called; if only the loader is gone, the listener still runs.
	 */
	private static class ImageHandler extends Handler{
		private final WeakReference<ImageLoader> loaderRef;
		private final WeakReference<ImageRequest> requestRef;
		public ImageHandler(ImageLoader loader, ImageRequest request){
			loaderRef = new WeakReference<ImageLoader>(loader);
			requestRef = new WeakReference<ImageRequest>(request);
		}
		@Override
		public void handleMessage(Message msg){
			ImageRequest request = requestRef.get();
			if(request != null){
				ImageLoader loader = loaderRef.get();
				if(loader != null){
					// Finishing first lets the next pending request start before the listener
					// runs.
					loader.finishRequest(request);
				}
				request.getCallback().onImageLoaded((Bitmap)msg.obj, request.getPath());
			}
		}
	}
}
