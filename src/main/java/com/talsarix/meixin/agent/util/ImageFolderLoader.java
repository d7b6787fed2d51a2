/*
 * Runs as a background task that queries the media store for JPEG and PNG images ordered by date
 * taken, and groups each image path under the name of its parent directory. The constructor points
 * the inherited result field at the same list that loadImageFolders fills. doInBackground itself
 * returns only a success flag.
 */
package com.talsarix.meixin.agent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talsarix.meixin.agent.callback.ResultCallback;
import com.talsarix.meixin.agent.entity.ImageGroup;

import java.io.File;
import java.util.ArrayList;

public class ImageFolderLoader extends BaseCallbackTask {
   
    private Context context = null;
    private ArrayList<ImageGroup> folders = new ArrayList<ImageGroup>();

    @Override
    protected Object doInBackground(Object[] params) {
    	return loadImageFolders();
    }
    
    public ImageFolderLoader(Context context, ResultCallback callback){
        this.context = context;
        this.result = this.folders;
        setCallback(callback);
    }

    protected Boolean loadImageFolders(Void... params){
    		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    		ContentResolver contentResolver = context.getContentResolver();
    		StringBuilder whereClause = new StringBuilder();
    		whereClause.append(MediaStore.Images.ImageColumns.MIME_TYPE).append("=?");
    		whereClause.append(" or ").append(MediaStore.Images.ImageColumns.MIME_TYPE).append("=?");
    		Cursor cursor = null;
            try {
            	// The two placeholders in the where clause are bound to image/jpeg and image/png.
            	// A null cursor fails at moveToNext, lands in the catch and returns false.
            	cursor = contentResolver.query(mImageUri,
            			null,
            			whereClause.toString(),
            			new String[]{"image/jpeg", "image/png"},
            			MediaStore.Images.Media.DATE_TAKEN);
            	
            	String path = "";
            	String dirName = "";
            	int index = 0;
            	while (cursor.moveToNext()) {
            		//获取图片的路径
            		path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            		File parent = new File(path);
            		// A path with no parent uses its own name as the group key.
            		if(parent.getParentFile() != null){
            			dirName = parent.getParentFile().getName();
            		}
            		else{
            			dirName = parent.getName();
            		}
            		ImageGroup current = new ImageGroup();
            		current.setDirName(dirName);
            		// The lookup relies on ImageGroup equality with a group that holds only the
            		// directory name. A match appends the path to the existing group instead of
            		// adding a second group.
            		if((index = folders.indexOf(current)) >= 0){
            			folders.get(index).addImgPath(path);	
            		}
            		else{
            			current.addImgPath(path);
                		folders.add(current);	
            		}
            	}
            } catch (Exception e) {
            	com.nostra13.universalimageloader.utils.L.e(e);
            	return false;
            } finally{
            	if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return true;
    }
    
     
}
