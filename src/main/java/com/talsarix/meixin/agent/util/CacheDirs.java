/*
 * Resolves locations in the app's cache area and offers two small file helpers. getCacheFile,
 * getCacheSubDir and getCachePath each pick the external cache when storage is mounted or not
 * removable and a directory comes back. Otherwise they use the internal cache, then append the
 * given names without creating anything on disk. formatFileSize renders a byte count with a unit,
 * and listFileNames walks a directory tree into one shared static list.
 */
package com.talsarix.meixin.agent.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class CacheDirs {
    /**
     * Shared state: every listFileNames call clears and refills this same list and returns it, so
     * a list kept by a caller changes on the next call.
     */
    private static ArrayList<String> fileNames = new ArrayList<String>();

	
	public static  String toFileUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            String scheme = "file://";
            if (!path.startsWith(scheme)) {
                path = scheme + path;
            }
        }
        return path;
    }
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
	    // Before Gingerbread storage counts as removable, so the cache choice depends on the
	    // mounted state alone.
	    return ApiLevelUtil.isGingerbreadOrLater() ? Environment.isExternalStorageRemovable() : true;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getDiskCacheDir(Context context) {
	    final File cacheDir;
	    if (ApiLevelUtil.isFroyoOrLater()) {
	        cacheDir = context.getExternalCacheDir();
	    } else {
	        cacheDir = new File(Environment.getExternalStorageDirectory().getPath()
	                + "/Android/data/" + context.getPackageName() + "/cache/");
	    }
	    return cacheDir;
	}
	
	public static File getCacheFile(Context context, String sub, String fileName) {
		String cachePath;
		// External cache is used when storage is mounted or is built in and its folder is available;
		// otherwise the internal cache. getCacheSubDir and getBaseCacheDir repeat this rule and must
		// stay in step. Nothing is created on disk here.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable())
				&& getDiskCacheDir(context) != null) {
			cachePath = getDiskCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		// Example: sub "records" and fileName "a.mp3" give <cache>/records/a.mp3.
		cachePath += File.separator + sub + File.separator + fileName;
		return new File(cachePath);
	}
	
	public static File getCacheSubDir(Context context, String dirName) {
		String cachePath;
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable())
				&& getDiskCacheDir(context) != null) {
			cachePath = getDiskCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		cachePath += File.separator + dirName;
		return new File(cachePath);		
	}

    private static String getBaseCacheDir(Context context) {
        String cachePath;
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable())
                && getDiskCacheDir(context) != null) {
            cachePath = getDiskCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static String getCachePath(Context context, String dirName) {
        String cachePath = getBaseCacheDir(context);
        return cachePath + File.separator + dirName;
    }

    /**
     * Divides by 1024 per step and stops at the first unit where the scaled value would fall below
     * 1, then rounds half-up to two decimals. Example: 1536 gives "1.50KB", while 500 gives
     * "500.0Byte(s)" because bytes print as the raw double without rounding. Zero or negative
     * input also stays in bytes.
     */
    public static String formatFileSize(double fileSize) {
        double result = fileSize / 1024;

        String sizeStr = "";
        if (result < 1) {
            sizeStr = fileSize + "Byte(s)";
            return sizeStr;
        }

        result = result /1024;

        if (result < 1) {
            sizeStr = new BigDecimal(Double.toString(fileSize / 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        } else {
            result = result /1024;
            if (result < 1) {
                sizeStr = new BigDecimal(Double.toString(fileSize / 1024 / 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
            } else {
                result = result /1024;
                if (result < 1) {
                    sizeStr = new BigDecimal(Double.toString(fileSize / 1024 / 1024 / 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                } else {
                    // TB is the last unit, so 2 × 1024⁵ bytes prints as "2048.00TB".
                    sizeStr = new BigDecimal((fileSize / 1024 / 1024 / 1024 / 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                }
            }
        }
        return sizeStr;
    }

    /**
     * Only names are kept, so files with the same name in different folders appear more than once.
     */
    public static ArrayList<String> listFileNames(String dirPath) {
        fileNames.clear();
        collectFileNames(dirPath);
        return fileNames;
    }

    // Adds the names of all files below dirPath, descending into subdirectories.
    private static void collectFileNames(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();

        // listFiles returns null for a path that is not a readable directory, which silently ends
        // this branch of the walk.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                collectFileNames(files[i].getAbsolutePath());
            } else {
                fileNames.add(files[i].getName());
            }
        }
    }
}
