/*
 * Shows one house gallery received in the "gallery" extra: its name, its photo count and a grid of
 * its photos. Tapping a photo opens a large view, long-pressing deletes it, the edit button
 * renames the gallery, and the menu adds photos from a picker (request 256) or the camera preview
 * (request 257). Each server change goes through buildCallback. That callback shows the shared
 * progress dialog, replaces the gallery field with the server's copy and redraws the views. Added
 * photos go through UploadTask, which re-encodes them to cache JPEGs, uploads them, and then calls
 * addGalleryPhotos. The menu and dialog actions read gallery, so they rely on onCreate having
 * received the extra.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.adapter.HouseImageAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.entity.HousePhoto;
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

public class ActHouseGalleryDetail extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private TextView titleView2;
    private TextView countView;
    private Button deleteButton;
    private Button editButton;
    private GridView gridView;

    /**
     * Current gallery state, replaced by every successful server response; stays null when the
     * activity starts without extras, and then no views are bound.
     */
    private HouseGallery gallery;
    private HouseImageAdapter adapter;

    /**
     * Re-reads the gallery from the new intent and rebinds every view, which also creates a fresh
     * adapter for the grid.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if(intent.getExtras() != null) {
            gallery = (HouseGallery) intent.getExtras().get("gallery");
            initViews();
        }
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_house_gallery_detail);
        if(getIntent().getExtras() != null) {
            gallery = (HouseGallery) getIntent().getExtras().get("gallery");
            initViews();
        }

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // The picker and the camera preview both get source 2 and the gallery id; their
            // results come back under request codes 256 and 257 respectively in onActivityResult.
            case R.id.gallery:
                Intent intentGallery = new Intent(ActHouseGalleryDetail.this,ActGallerySelect.class);
                intentGallery.putExtra("source",2);
                intentGallery.putExtra("gallery_id",gallery.getGalleryId());
                startActivityForResult(intentGallery,256);
                break;
            case R.id.camera:
                Intent intent = new Intent(ActHouseGalleryDetail.this,ActImagePreview.class);
                intent.putExtra("source",2);
                intent.putExtra("gallery_id", gallery.getGalleryId());
                startActivityForResult(intent, 257);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_source, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This button only shows a hint toast; photos are actually deleted through the
            // long-press handler.
            case R.id.delete_btn:
                Toast.makeText(getApplicationContext(),"长按照片即可执行删除操作",Toast.LENGTH_SHORT).show();
                break;
            case R.id.edit_btn:
                LayoutInflater factory = LayoutInflater.from(this);
                final View dialogView = factory.inflate(R.layout.alert_dialog, null);
                // The rename text is read from dialogView when OK is pressed; an empty name shows
                // a toast and sends nothing.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("请填写新相册名称")
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edit_text)).getText())) {
                                    Toast.makeText(ActHouseGalleryDetail.this, "新相册名称不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    String name = ((EditText) dialogView.findViewById(R.id.edit_text)).getText().toString();
                                    RequestParams params = new RequestParams();
                                    params.put("token", UserPrefs.getToken(prefs));
                                    // A rename request always sends private as "true", whatever
                                    // the gallery's current setting.
                                    params.put("private", "true");
                                    params.put("name", name);

                                    // On success buildCallback replaces gallery with the response,
                                    // so the new title appears through refreshDetails.
                                    apiService.updateGallery(params,gallery.getGalleryId(), buildCallback());
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HousePhoto photo = (HousePhoto) parent.getItemAtPosition(position);
        // The URL is the server base from MeixinApi.server, then versionCode, ",0/", then two
        // directory levels taken from the photo name's first and second character pairs, then the
        // full name; e.g. "abcdef.jpg" ends in /ab/cd/abcdef.jpg. A name shorter than four
        // characters makes substring throw StringIndexOutOfBoundsException.
        String imageUrl = MeixinApi.server("http://g.photos.example/photograph/crop/")
                + versionCode
                + ","
                + 0 + "/"
                + photo.getPhoto().substring(0, 2) + "/"
                + photo.getPhoto().substring(2, 4) + "/"
                + photo.getPhoto();

        Intent intent = new Intent(ActHouseGalleryDetail.this,ActImageLarge.class);
        intent.putExtra("image_url", imageUrl);
        startActivity(intent);
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
        final HousePhoto photo = (HousePhoto) parent.getItemAtPosition(position);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("确定删除该照片？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams();
                        params.put("token", UserPrefs.getToken(prefs));
                        // Builds a one-element JSON array by string concatenation, e.g.
                        // ["abc.jpg"], the same shape that UploadTask produces with Gson for
                        // adding photos.
                        String photoString = "[\"" + photo.getPhoto() + "\"]";
                        params.put("contents", photoString);

                        apiService.deleteGalleryPhotos(params,gallery.getGalleryId(), buildCallback());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also open the large
        // view.
        return true;

    }

    /**
     * Every call builds a new HouseImageAdapter and attaches it, then fills the views from gallery
     * through refreshDetails.
     */
    private void initViews(){
        titleView2 = (TextView)findViewById(R.id.gallery_title);
        countView = (TextView)findViewById(R.id.count);
        deleteButton = (Button)findViewById(R.id.delete_btn);
        editButton = (Button)findViewById(R.id.edit_btn);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.grid_view);
        adapter = new HouseImageAdapter(this,versionCode);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        refreshDetails();
    }

    /**
     * A null photo list shows a count of 0 and does not change the adapter's data.
     */
    private void refreshDetails(){
        titleView2.setText(gallery.getName());
        if(gallery.getPhotos() != null) {
            countView.setText(String.valueOf(gallery.getPhotos().size()));
            adapter.setData(gallery.getPhotos());
        }else{
            countView.setText("0");
        }
    }

    /**
     * Shared by rename, delete and add-photos: the progress dialog is shown in onStart and
     * dismissed in onFinish, and onData swaps in the server's copy of the gallery and redraws.
     */
    private DataObjectHandler buildCallback() {
        return new DataObjectHandler() {

            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }

            @Override
            public void onData(HouseGallery data) {
                gallery = data;
                refreshDetails();
            }

            @Override
            public void onError(ApiException exception) {
                ToastHelper.showToast(getApplicationContext(),exception.getCode());
            }

        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK only prints a message and starts no upload.
        if(resultCode == RESULT_OK) {
            // The picker returns a list under "images"; the camera path returns one "path", which
            // is wrapped in a single-item list so both cases use the same UploadTask.
            if (requestCode == 256 && data != null) {
                ArrayList<String> checkedImages = data.getStringArrayListExtra("images");
                UploadTask task = new UploadTask(gallery.getGalleryId(), checkedImages);
                task.execute();
            } else if (requestCode == 257 && resultCode == RESULT_OK &&
                    data != null) {
                String imangePath = data.getStringExtra("path");
                ArrayList<String> checkedImages = new ArrayList<String>();
                checkedImages.add(imangePath);
                UploadTask task = new UploadTask(gallery.getGalleryId(), checkedImages);
                task.execute();
            } else {
                System.out.println("unknow requestCode");
            }
        }else{
            System.out.println("unknow resultCode");
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to filePath and returns the compress result,
     * closing the stream afterwards whether or not compress succeeded.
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

    private ProgressDialog progressDialog;
    /**
     * Built once and reused. The upload flow and buildCallback share this instance: onUploadResult
     * dismisses it, and the add-photos request shows it again in onStart.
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
     * Relies on showProgressDialog having created the dialog; an IllegalArgumentException from a
     * window that is already gone is swallowed.
     */
    protected void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // dialog is no longer attached to a window
        }
    }

    /**
     * Gets its gallery id and paths from the constructor, since onActivityResult starts it with
     * execute() and no arguments.
     */
    private class UploadTask extends AsyncTask<String, Integer, Container<UploadFile>> {

        private ArrayList<String> imagePaths;
        private ArrayList<File> savedFiles;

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

            // Multipart form fields are built on the UI thread before the background work starts:
            // the user token and watermark "true".
            params = new HashMap<String, String>();
            params.put("token", UserPrefs.getToken(prefs));
            params.put("watermark","true");
        }

        @Override
        protected Container<UploadFile> doInBackground(String... paths) {
            Container<UploadFile> container = null;

            try {
                // A null or empty list skips encoding, leaves savedFiles null, and still goes on
                // to call uploadImages.
                if(imagePaths != null && imagePaths.size() > 0) {
                    savedFiles = new ArrayList<File>();
                    for(String imagePath : imagePaths){
                        // Each cached copy is named with a 17-digit millisecond timestamp plus
                        // ".jpg".
                        String attachName =
                                new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".jpg";

                        File savedFile = CacheDirs.getCacheFile(getApplicationContext(), "images", attachName);
                        if (!savedFile.getParentFile().exists()) {
                            savedFile.getParentFile().mkdirs();
                        }
                        savedFile.createNewFile();
                        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(imagePath, versionCode, channelId);
                        if (!saveBitmap(bitmap, savedFile.getAbsolutePath())) {
                            // One image that fails to save aborts the whole batch, so no upload
                            // request is made.
                            throw new IOException("图片保存失败");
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
         * On success the server names of the uploaded files become a Gson JSON array in
         * "contents", sent for galleryId; buildCallback then refreshes the grid and count with the
         * gallery the server returns.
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
                apiService.addGalleryPhotos(params,galleryId, buildCallback());

            } else {
                Toast.makeText(ActHouseGalleryDetail.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
