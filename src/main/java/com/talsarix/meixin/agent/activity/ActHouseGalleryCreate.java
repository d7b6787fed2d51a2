/*
 * Creates a new house gallery from a name and a public/private toggle, then uploads the images
 * passed in the "images" extra into it. Choosing the add menu item sends createGallery with
 * createCallback(true). When the server returns the gallery, its id starts an UploadTask. The task
 * re-encodes each image as a JPEG in the cache, uploads the files, and posts their server names to
 * addGalleryPhotos with createCallback(false). That final callback opens the detail screen, and
 * when source is 1 it also returns the gallery to the caller and finishes.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.adapter.ImagePathAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.entity.UploadFile;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.DataObjectHandler;
import com.talsarix.meixin.agent.util.BitmapDecoder;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActHouseGalleryCreate extends BaseActivity{

    private EditText galleryNameEdit;
    private GridView gridView;
    private ImagePathAdapter adapter;
    /**
     * Paths read from the "images" extra; stays null when the intent has no extras, and both the
     * grid adapter and UploadTask read this same list.
     */
    private ArrayList<String> images;
    /**
     * Defaults to 0; only the value 1 makes the final callback hand the gallery back through
     * setResult and close this screen.
     */
    private int source;

    private ToggleButton toggleButton;
    /**
     * A null value means public, and then the "private" parameter is left out of the create
     * request entirely; the string "true" is sent only while the toggle is unchecked.
     */
    private String privateFlag;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_house_gallery_create);
        if(getIntent().getExtras() != null) {
            images = getIntent().getStringArrayListExtra("images");
            source = getIntent().getIntExtra("source",0);
        }

        initViews();
    }

    private void initViews(){
        galleryNameEdit = (EditText)findViewById(R.id.gallery_name);
        gridView = (GridView)findViewById(R.id.grid_view);
        toggleButton = (ToggleButton)findViewById(R.id.button_toggle);
        // The toggle is checked before the listener is attached, so the listener does not fire
        // here and privateFlag keeps its null (public) default, matching the checked state.
        toggleButton.setChecked(true); //默认公开（选中即公开，见下面的监听）
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    privateFlag = null;
                }else{
                    privateFlag = "true";
                }
            }
        });
        adapter = new ImagePathAdapter(this,images);
        gridView.setAdapter(adapter);
    }

    /**
     * One handler type serves both server steps: uploadTag true is the gallery-creation response,
     * which starts the upload, and false is the add-photos response, which opens the detail view.
     */
    private DataObjectHandler createCallback(final boolean uploadTag){
        return new DataObjectHandler(){

            @Override
            public void onData(HouseGallery data) {
                if(uploadTag) {
                    // The images list may be null here; UploadTask then skips encoding and calls
                    // uploadImages with savedFiles still null.
                    new UploadTask(data.getGalleryId(),images).execute();
                }else {
                    // The detail screen is opened for every source; with source 1 the gallery is
                    // also put in the result intent so the list screen that started this one
                    // receives it.
                    startActivity(new Intent(ActHouseGalleryCreate.this,
                            ActHouseGalleryDetail.class).putExtra("gallery",data));
                    if(source == 1){
                        Intent intent = new Intent(ActHouseGalleryCreate.this,ActHouseGalleryList.class);
                        intent.putExtra("gallery",data);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }

            @Override
            public void onError(ApiException exception) {
                ToastHelper.showToast(getApplicationContext(),exception.getCode());
            }

        };
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add:
                // An empty name only shows an inline error on the field and sends no request.
                if(TextUtils.isEmpty(galleryNameEdit.getText())){
                    galleryNameEdit.setError(getResources().getString(R.string.notice_gallery_name));
                }else{
                    RequestParams params = new RequestParams();
                    params.put("token",UserPrefs.getToken(prefs));
                    params.put("name", galleryNameEdit.getText().toString());
                    if(privateFlag != null){
                        params.put("private",privateFlag);
                    }
                    // Nothing is uploaded yet; the upload waits for this call to return a gallery
                    // id through the callback.
                    apiService.createGallery(params, createCallback(true));
                }
                break;
            default:
                break;
        }
        // Falls through to the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bitmap as a JPEG at full quality (100) to filePath and returns what compress
     * reported; the stream is closed after compressing whether or not compress succeeded.
     */
    private boolean saveBitmap(Bitmap bitmap, String filePath) {
        int quality = 100;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = bitmap.compress(format, quality, stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private ProgressDialog progressDialog;
    /**
     * The dialog is built once and reused on later calls; it is cancelable, so the user can close
     * it with back while work continues.
     */
    protected ProgressDialog showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Expects showProgressDialog to have run first, since that is where progressDialog is created;
     * an IllegalArgumentException from a detached window is ignored.
     */
    protected void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // dialog is no longer attached to a window
        }
    }

    /**
     * Gets its inputs from constructor fields, not from execute arguments, since it is started
     * with execute() and no parameters.
     */
    private class UploadTask extends AsyncTask<String, Integer, Container<UploadFile>> {

        private ArrayList<String> imagePaths;
        private ArrayList<File> savedFiles;

        /**
         * Form fields for the upload, built on the UI thread in onPreExecute: the user token plus
         * watermark set to "true".
         */
        private Map<String, String> params;
        private Exception exception;
        private int galleryId;

        public UploadTask(int galleryId, ArrayList<String> imagePaths) {
            this.galleryId = galleryId;
            this.imagePaths = imagePaths;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            params = new HashMap<String, String>();
            params.put("token", UserPrefs.getToken(prefs));
            params.put("watermark","true");
        }

        @Override
        protected Container<UploadFile> doInBackground(String... params) {
            Container<UploadFile> container = null;

            try {
                if(imagePaths != null) {
                    savedFiles = new ArrayList<File>();
                    for(String imagePath : imagePaths){
                        // The name is a 17-digit timestamp down to the millisecond followed by
                        // ".jpg".
                        String attachName =
                                new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".jpg";

                        File savedFile = CacheDirs.getCacheFile(getApplicationContext(), "images", attachName);
                        if (!savedFile.getParentFile().exists()) {
                            savedFile.getParentFile().mkdirs();
                        }
                        savedFile.createNewFile();
                        // Each source image is decoded to a sampled bitmap before being re-saved,
                        // so the uploaded file is this re-encoded JPEG rather than the original
                        // file.
                        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(imagePath, versionCode, channelId);
                        // A single failed save throws, which ends the loop and skips the upload
                        // for the whole batch.
                        if (!saveBitmap(bitmap, savedFile.getAbsolutePath())) {
                            throw new IOException("Could not save image " + imagePath);
                        }
                        savedFiles.add(savedFile);
                    }
                }

                container = apiService.uploadImages(this.params, savedFiles);

            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }

            return container;
        }

        protected void onPostExecute(Container<UploadFile> container) {
            onUploadResult(container);
        }

        /**
         * On success it collects the server-side name of each uploaded file into a JSON array,
         * e.g. files named a.jpg and b.jpg become ["a.jpg","b.jpg"], sent as "contents" for this
         * task's gallery id.
         */
        protected void onUploadResult(Container<UploadFile> container) {
            dismissProgressDialog();
            if (container != null) {

                RequestParams params = new RequestParams();
                params.put("token",UserPrefs.getToken(prefs));
                ArrayList<String> photos = new ArrayList<String>();
                for(UploadFile file : container){
                    photos.add(file.getName());
                }
                String jsonStr = new Gson().toJson(photos);
                params.put("contents", jsonStr);
                apiService.addGalleryPhotos(params,galleryId, createCallback(false));

            } else {
                Toast.makeText(ActHouseGalleryCreate.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

}
