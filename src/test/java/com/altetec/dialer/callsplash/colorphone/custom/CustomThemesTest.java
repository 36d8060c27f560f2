/*
 * Robolectric tests of custom themes built from gallery media, and of sharing a saved custom
 * theme. The first test registers MediaProvider under the MediaStore authority and fills it
 * through media(), which writes a file to external storage and inserts its row. It then walks from
 * the custom page to the gallery, the detail screen and the result screen, and checks
 * PreferenceHelper and the custom page's RecyclerView. The second test builds the detail screen
 * straight from a MediaItem and follows share, dialog, upload and result, driven by the main
 * looper's clock. write() is also used by CaptureThemeTest to make files.
 */
package com.altetec.dialer.callsplash.colorphone.custom;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallThemeResultActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CustomThemeActivity;
import com.altetec.dialer.callsplash.colorphone.activity.GalleryActivity;
import com.altetec.dialer.callsplash.colorphone.activity.ThemeDetailActivity;
import com.altetec.dialer.callsplash.colorphone.activity.UploadFileActivity;
import com.altetec.dialer.callsplash.colorphone.bean.MediaItem;
import com.altetec.dialer.callsplash.colorphone.manager.MediaLibrary;
import com.altetec.dialer.callsplash.colorphone.manager.PersonHeadManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Custom themes from the gallery: the custom page's DIY button lists the device's images and videos,
 * a chosen image set in the detail screen becomes the custom call theme and shows marked in the custom
 * grid; a saved custom theme is shared through the upload screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomThemesTest {

    /** PreferenceHelper outlives this test's Application (one class loader for all tests): leave it as a new install has it. */
    @After
    public void clearPrefs() {
        FreshApp.clearPrefs();
    }

    @Test
    public void galleryListsImagesAndVideosAndAChosenImageBecomesTheMarkedCustomTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the cached singleton has to happen before any screen touches MediaLibrary, so
        // that it is built again against this test's provider.
        MediaLibrary.instance = null; // a new process: the library reads this run's storage
        // Registered before media() inserts, so the rows go to this provider's tables.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The date_added values give the expected order: beach 300, then dance.gif 250 (left out),
        // cat 200, then party.mp4 100.
        String jpeg = media(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/beach.jpg", "image/jpeg", 300);
        media(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/cat.png", "image/png", 200);
        media(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/dance.gif", "image/gif", 250);
        String mp4 = media(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/party.mp4", "video/mp4", 100);
        // MediaInfo(12000, 0) gives the video a 12000 ms duration and no preparation delay; the
        // cell shows it as "00:12".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // The flash starts off, so reading it back as true shows that setting the image turned it
        // on.
        PreferenceHelper.setBoolean("call_flash_on", false);

        CustomThemeActivity custom = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        custom.findViewById(R.id.iv_diy).performClick();
        Intent toGallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        GridView grid = gallery.findViewById(R.id.gv_catalog);
        // The gallery loads its media off the main thread; the test waits until the grid has
        // items.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MediaItem item = (MediaItem) grid.getAdapter().getItem(i);
            // Each entry reads "name:type", the form the assertion below compares; the images are
            // listed with type 10 and the video with type 9.
            listed.add(new File(item.path).getName() + ":" + item.type);
        }
        assertEquals("[beach.jpg:10, cat.png:10, party.mp4:9]", listed.toString()); // newest first, no GIF
        // Position 2 is party.mp4 in the order checked above.
        View videoCell = grid.getAdapter().getView(2, null, grid);
        assertEquals("00:12", ((TextView) videoCell.findViewById(R.id.tv_duration)).getText().toString());

        // Position 0 is beach.jpg, whose path must end up as the call flash source.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_item).performClick();
        Intent toDetail = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertTrue(toDetail.getBooleanExtra("CUSTOM_NEED_SAVE", false));
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, toDetail).setup().get();
        detail.findViewById(R.id.layout_bottom).performClick();

        assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
        // The category and subtheme values the detail screen stores for a custom image.
        assertEquals(3, PreferenceHelper.getInt("CALL_FLASH_CATEGORY", -1));
        assertEquals(10, PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", -1));
        assertEquals(jpeg, PreferenceHelper.getString("CALL_FLASH_SOURCE", null));
        assertTrue(PersonHeadManager.getInstance().isAlreadySetting(jpeg));
        assertEquals(CallThemeResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Runs the posted work that finishes the gallery before that is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());

        // Back on the custom page the grid holds the new theme, marked as the one in use.
        RecyclerView themes = custom.findViewById(R.id.recycler_view);
        // The custom page reloads on its own, so the wait lasts until exactly one shown row has
        // its iv_select mark visible and the empty view is hidden.
        waitFor(() -> marked(themes) == 1 && custom.findViewById(R.id.layout_empty).getVisibility() == View.GONE);
    }

    @Test
    public void sharingASavedCustomThemeShowsItsProgressThenTheResultPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/share.jpg");
        write(image, 100);
        // Type 10 is the value the gallery gave the JPEG in the first test.
        MediaItem saved = new MediaItem(10);
        saved.path = image.getPath();
        Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra("DATA_SOURCE", saved);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();

        detail.findViewById(R.id.layout_menu_action).performClick();
        detail.findViewById(R.id.layout_share).performClick();
        // The share action asks through a dialog; btn_right is the button that goes on to the
        // upload screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent toUpload = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadFileActivity.class.getName(), toUpload.getComponent().getClassName());
        // The upload intent carries only the path string under DATA_SOURCE, not the MediaItem.
        assertEquals(image.getPath(), toUpload.getStringExtra("DATA_SOURCE"));

        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class, toUpload).setup().get();
        TextView percent = upload.findViewById(R.id.progress_text_view);
        // Advancing 3100 ms of looper time runs the upload progress to 100% and the start of the
        // result screen, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("100%", percent.getText().toString());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CallThemeResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen is opened with operation type 3.
        assertEquals(3, result.getIntExtra("KEY_OP_TYPE", 0));
        assertTrue(upload.isFinishing());
    }

    /**
     * Counts only the RecyclerView's attached child views, so only rows that are laid out take
     * part.
     */
    private static int marked(RecyclerView themes) {
        int marked = 0;
        for (int i = 0; i < themes.getChildCount(); i++) {
            if (themes.getChildAt(i).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) {
                marked++;
            }
        }
        return marked;
    }

    /** A file on external storage and its MediaStore row. */
    private static String media(Application app, Uri table, String name, String mime, long added) throws IOException {
        // The name is relative to the external storage root, for example "DCIM/beach.jpg".
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // 64 zero bytes, so the row's _size is 64.
        write(file, 64);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_size", file.length());
        row.put("date_added", added);
        row.put("mime_type", mime);
        // The bucket is the parent folder's name, for example "DCIM" or "Movies".
        row.put("bucket_display_name", file.getParentFile().getName());
        app.getContentResolver().insert(table, row);
        return file.getPath();
    }

    /**
     * Creates missing parent folders, then writes size zero bytes, replacing any file already
     * there.
     */
    static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /** The device's media store: one table per kind (images, video) under content://media/external/.. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // One table per media kind, named after the path segment in MediaStore URIs.
            for (String kind : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                        + " date_added INTEGER, mime_type TEXT, bucket_display_name TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the content URI with the new row id appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
