package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.AlbumAdapter;
import com.talsarix.meixin.agent.adapter.PhotoPickerAdapter;
import com.talsarix.meixin.agent.callback.ResultCallback;
import com.talsarix.meixin.agent.entity.ImageGroup;
import com.talsarix.meixin.agent.util.ImageFolderLoader;
import com.talsarix.meixin.agent.util.SelectedImagesStore;

import java.util.ArrayList;

/**
 * Multi-image picker: the device's image folders, then the photos of one folder. The selection
 * is kept in SelectedImagesStore while the user moves between folders, and the chosen paths go
 * back under "images".
 */
public class ActGallerySelect extends BaseActivity {

    private ListView albumList;
    private GridView gridView;
    private PhotoPickerAdapter pickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery_select);
        titleView.setText("选择图片");
        albumList = (ListView) findViewById(R.id.album_list);
        gridView = (GridView) findViewById(R.id.grid_view);
        // Each pick starts with nothing selected.
        SelectedImagesStore.saveSelectedImages(this, null);

        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageGroup album = (ImageGroup) parent.getItemAtPosition(position);
                pickerAdapter = new PhotoPickerAdapter(ActGallerySelect.this, album.getImgPaths(), gridView);
                gridView.setAdapter(pickerAdapter);
                titleView.setText(album.getDirName());
                albumList.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });
        new ImageFolderLoader(this, new ResultCallback() {
            @Override
            public void onResult(Boolean success, String tag, Object result) {
                albumList.setAdapter(new AlbumAdapter(ActGallerySelect.this, (ArrayList<ImageGroup>) result, albumList));
            }
        }).execute(new Void[0]);
    }

    /**
     * Leaves the folder's photos for the folder list, keeping what was selected there.
     */
    private boolean closeFolder() {
        if (pickerAdapter == null) {
            return false;
        }
        SelectedImagesStore.saveSelectedImages(this, pickerAdapter.getSelectedPaths());
        pickerAdapter = null;
        titleView.setText("选择图片");
        gridView.setVisibility(View.GONE);
        albumList.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!closeFolder()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!closeFolder()) {
                    finish();
                }
                break;
            case R.id.menu_add:
                closeFolder();
                ArrayList<String> images = SelectedImagesStore.getSelectedImages(this);
                // With nothing selected the picker just closes.
                if (!images.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("images", images));
                }
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
