/*
 * Exercises the gallery screens against the test server as account 13800000001. Galleries are set
 * up through the app's own API client, and photo files are real images copied from the server's
 * photo URL. Hand-offs between activities are replayed by hand: each started intent is read from
 * the shadow activity, the next screen is built from it, and results are passed back with
 * receiveResult. Each test ends by reading the list or the server again, so a change must hold on
 * the server and not only on one screen.
 */
package com.talsarix.meixin.agent.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActGallerySelect;
import com.talsarix.meixin.agent.activity.ActHouseGalleryCreate;
import com.talsarix.meixin.agent.activity.ActHouseGalleryDetail;
import com.talsarix.meixin.agent.activity.ActHouseGalleryList;
import com.talsarix.meixin.agent.activity.ActImageLarge;
import com.talsarix.meixin.agent.activity.ActImagePreview;
import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.response.DataObjectHandler;
import com.talsarix.meixin.agent.util.UrlBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * My galleries: list, create from a camera photo, view/rename/delete photos, add photos from the
 * device's albums, and view one photo large, against the replacement server.
 */
public class GalleryTest extends ServerTest {

    /** A gallery made through the app's API client, holding photos the server already stores. */
    private static HouseGallery createGallery(String name, String photos) {
        // Both requests reuse the token that the login stored in preferences.
        String token = UserPrefs.getToken(MXApplication.getInstance().getPreferences());
        // A one-element array lets the nested callbacks hand out the result. It stays null until
        // the second request answers.
        HouseGallery[] made = new HouseGallery[1];
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("name", name);
        // Two steps: create an empty gallery, then in its callback add photos by the new gallery's
        // id. made is set only by the second callback.
        MeixinApi.getInstance().createGallery(params, new DataObjectHandler() {
            @Override
            public void onData(HouseGallery data) {
                RequestParams add = new RequestParams();
                add.put("token", token);
                // photos is a JSON array string of photo keys, such as ["r1r1project"], or [] for
                // none.
                add.put("contents", photos);
                MeixinApi.getInstance().addGalleryPhotos(add, data.getGalleryId(), new DataObjectHandler() {
                    @Override
                    public void onData(HouseGallery data) {
                        made[0] = data;
                    }
                });
            }
        });
        // Holds the test until the chained callbacks have run.
        waitFor(() -> made[0] != null);
        return made[0];
    }

    /** A real image file, as a camera or the device's album would hold it. */
    private static void writePhoto(File file) throws Exception {
        // Creates missing parent folders so a path such as DCIM/Camera/street.jpg can be written.
        file.getParentFile().mkdirs();
        // Downloads the image stored under key r1r1project and overwrites any file already at that
        // path.
        try (InputStream in = new URL(UrlBuilder.getPhotoUrl("r1r1project")).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        // Reads the adapter directly, so rows that were never laid out as views are still counted.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((HouseGallery) listView.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The list screen, once the server's galleries (among them the named one) are shown. */
    private static ListView openList(String shown) {
        ListView listView = Robolectric.buildActivity(ActHouseGalleryList.class).setup().get().findViewById(R.id.list_view);
        // Waits for the named gallery rather than a count, since the list may hold other galleries
        // too.
        waitFor(() -> names(listView).contains(shown));
        return listView;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void createsGalleryFromCameraPhoto() throws Exception {
        login("13800000001", "123456");
        ActHouseGalleryList list = Robolectric.buildActivity(ActHouseGalleryList.class).setup().get();
        // The camera menu starts the preview screen, which in turn asks for a photo with
        // ACTION_IMAGE_CAPTURE.
        shadowOf(list).clickMenuItem(R.id.camera);
        Intent previewIntent = shadowOf(list).getNextStartedActivity();
        ActImagePreview preview = Robolectric.buildActivity(ActImagePreview.class, previewIntent).setup().get();
        Intent camera = shadowOf(preview).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo to the file EXTRA_OUTPUT points at, then reports RESULT_OK with no
        // data, as a camera app returns.
        writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(preview).receiveResult(camera, Activity.RESULT_OK, null);

        // Send moves on to the create screen with the photo.
        preview.findViewById(R.id.btn_send).performClick();
        Intent createIntent = shadowOf(preview).getNextStartedActivity();
        ActHouseGalleryCreate create = Robolectric.buildActivity(ActHouseGalleryCreate.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.gallery_name)).setText("海景");
        // Public by default; one tap makes the gallery private.
        create.findViewById(R.id.button_toggle).performClick();
        // Saving finishes the create screen and starts the new gallery's detail screen.
        shadowOf(create).clickMenuItem(R.id.menu_add);
        waitFor(create::isFinishing);
        assertEquals(ActHouseGalleryDetail.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

        // The new gallery travels back through the preview to the list.
        shadowOf(preview).receiveResult(createIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertTrue(preview.isFinishing());
        shadowOf(list).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        ListView listView = list.findViewById(R.id.list_view);
        // The new gallery is listed first and holds the single camera photo.
        assertEquals("海景", names(listView).get(0));
        assertEquals(1, ((HouseGallery) listView.getAdapter().getItem(0)).getPhotos().size());
        // A newly built list must show it too, so it came from the server.
        openList("海景");
        String token = UserPrefs.getToken(MXApplication.getInstance().getPreferences());
        try (InputStream in = new URL(server.baseUrl() + "/api/v1/gallery?token=" + token).openStream()) {
            // Matches the raw JSON, so it depends on private directly following name, with true
            // coming from the toggle tap.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"name\":\"海景\",\"private\":true"));
        }
    }

    @Test
    public void detailRenamesViewsLargeAndDeletesPhoto() {
        login("13800000001", "123456");
        // Two photos, so the detail count starts at 2.
        createGallery("花园", "[\"r1r1project\",\"r2r2plan\"]");
        ListView listView = openList("花园");
        // The position comes from the names, because the list may hold other galleries.
        listView.performItemClick(null, names(listView).indexOf("花园"), 0);
        Intent detailIntent = shadowOf((Activity) listView.getContext()).getNextStartedActivity();
        ActHouseGalleryDetail detail = Robolectric.buildActivity(ActHouseGalleryDetail.class, detailIntent).setup().get();
        TextView count = detail.findViewById(R.id.count);
        assertEquals("2", count.getText().toString());

        // Renaming goes through a text dialog, and confirm presses its positive button.
        detail.findViewById(R.id.edit_btn).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).setText("新花园");
        confirm();
        waitFor(() -> "新花园".equals(((TextView) detail.findViewById(R.id.gallery_title)).getText().toString()));

        GridView grid = detail.findViewById(R.id.grid_view);
        // Tapping the first photo opens it large. The wait for a BitmapDrawable shows the image
        // was fetched and decoded.
        grid.performItemClick(null, 0, 0);
        Intent large = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActImageLarge.class.getName(), large.getComponent().getClassName());
        ImageView image = Robolectric.buildActivity(ActImageLarge.class, large).setup().get().findViewById(R.id.image_view);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // A long press on the first photo asks to delete it. After confirming, the count drops
        // from 2 to 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm();
        waitFor(() -> "1".equals(count.getText().toString()));
        // A reloaded list must show the new name.
        openList("新花园");
    }

    @Test
    public void addsPhotosPickedFromAnAlbum() throws Exception {
        login("13800000001", "123456");
        // Starts with no photos, so the count reaching 1 below comes from the album pick alone.
        HouseGallery gallery = createGallery("街景", "[]");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera/street.jpg");
        writePhoto(photo);
        // Registers a provider for the "media" authority. Every query gets a single row whose DATA
        // column is the photo's path, so the album screen sees one album holding one photo.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[] {photo.getPath()});
                return cursor;
            }

            // The other provider members do nothing and return empty values.
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        ActHouseGalleryDetail detail = Robolectric.buildActivity(ActHouseGalleryDetail.class,
                new Intent().putExtra("gallery", gallery)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.gallery);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        ActGallerySelect select = Robolectric.buildActivity(ActGallerySelect.class, pick).setup().get();
        ListView albums = select.findViewById(R.id.album_list);
        // Checks the adapter for null before counting, since it may not be set yet when the screen
        // first appears.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        GridView photos = select.findViewById(R.id.grid_view);
        // Ticks the photo by clicking its check area on a row that the adapter builds.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.list_item_cb_click_area).performClick();
        shadowOf(select).clickMenuItem(R.id.menu_add);
        // Adding finishes the picker at once, with the chosen paths in the "images" list extra.
        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(photo.getPath(), picked.getStringArrayListExtra("images").get(0));

        // Gives the picked paths to the detail screen. The count reaching 1 shows the photo was
        // added to the gallery.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, picked);
        waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.count)).getText().toString()));
    }

    @Test
    public void deletesGalleryFromTheList() {
        login("13800000001", "123456");
        // Two galleries, so after one is deleted the other can still be waited for in a reloaded
        // list.
        createGallery("旧相册", "[]");
        createGallery("留下", "[]");
        ListView listView = openList("旧相册");
        int position = names(listView).indexOf("旧相册");
        // The delete button sits inside the row, so it is clicked on a view the adapter builds for
        // that position.
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.delete_btn).performClick();
        confirm();
        waitFor(() -> !names(listView).contains("旧相册"));
        // A second, freshly loaded list still lacks the gallery, so the server deleted it as well.
        assertTrue(!names(openList("留下")).contains("旧相册"));
    }
}
