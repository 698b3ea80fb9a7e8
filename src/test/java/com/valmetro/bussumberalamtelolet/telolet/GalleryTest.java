/*
 * Robolectric tests of the photo grid screen: its cells, the per-photo context menu, setting a
 * photo as wallpaper and sharing one. JUnit builds a new instance for each test, so the field
 * initialisers launch a fresh screen every time and keep its grid. tap clicks a cell and returns
 * the dialog it opens. choose then clicks one entry of that dialog. asset reads the bundled bytes
 * that exported or shared files are compared against. The wallpaper test first registers its own
 * MediaStore provider, because its assertions need the exported file to resolve to a media row.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset subfolder of the grid's photos; it prefixes both the asset reads and the path expected
     * in the shared content URI.
     */
    private static final String FOLDER = "Gallery79483/gallery_563409_450419_79483/";
    private final AppHost host = new AppHost();
    private final Gallery79483 gallery = host.start(Gallery79483.class);
    private final GridView grid = (GridView) gallery.findViewById(R.id.gridview);

    @Test
    public void gridShowsEachPhotoInASquareCell() throws Exception {
        // Three cells are expected, one per bundled photo.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            // The bitmap arrives after the cell is laid out, so this polls every 20 ms and idles
            // the main looper each time; it stops once a drawable appears or 5000 ms have passed,
            // and a cell still empty then fails the cast below.
            for (long end = System.currentTimeMillis() + 5000; cell.getDrawable() == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                AppHost.idle();
            }
            assertEquals(128, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
            // Width and height both equal galleryItemSize, which is what makes each cell square.
            assertEquals(gallery.galleryItemSize, cell.getLayoutParams().width);
            assertEquals(gallery.galleryItemSize, cell.getLayoutParams().height);
        }
    }

    @Test
    public void tappingAPhotoOpensItsContextMenu() {
        // Position 1 is the second photo; position, not photo content, decides which file the
        // later steps act on.
        AlertDialog menu = tap(1);
        assertEquals("Photo", shadowOf(menu).getTitle());
        MenuItem wallpaper = (MenuItem) menu.getListView().getAdapter().getItem(0);
        MenuItem share = (MenuItem) menu.getListView().getAdapter().getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals("Share", share.getTitle().toString());
        // Item id 1 is what identifies the wallpaper entry to the screen's handler.
        assertEquals(1, wallpaper.getItemId());
    }

    @Test
    public void setAsWallpaperOffersTheExportedPhotoToSetAsAppsAndToastsTheChange() throws Exception {
        // Must run before choose so that the lookup made while exporting finds the written file
        // and yields row id 7.
        indexWallpaperFile();
        choose(1, 0);
        // The started activity is a chooser, and the real request travels inside it as
        // EXTRA_INTENT.
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The 7 is the id returned by the provider registered in indexWallpaperFile, appended to
        // the external images URI.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bus Sumber Alam Telolet/wallpaper.jpg");
        // Position 1 exported photo2.jpg, so the copy under public Pictures must match that asset
        // byte for byte.
        assertArrayEquals(asset("photo2.jpg"), Files.readAllBytes(exported.toPath()));
        host.app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED)); // sent once the chosen app has set it
        AppHost.idle();
        assertEquals("The wallpaper has been set.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedPhotoIsReadableThroughTheUriTheChooserCarries() throws Exception {
        // Third photo (photo3.jpg), second menu entry (Share).
        choose(2, 1);
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider authority followed by FOLDER and the file name, so the
        // provider serves assets by their asset path.
        assertEquals("content://com.valmetro.bussumberalamtelolet.telolet.provider.FileAssetProvider/" + FOLDER + "photo3.jpg", uri.toString());
        ContentResolver resolver = host.app.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(asset("photo3.jpg"), in.readAllBytes());
        }
        // Appending a name that doesn't exist makes the provider's open fail with
        // FileNotFoundException instead of returning an empty stream.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.withAppendedPath(uri, "missing.jpg")));
    }

    /** The device's media index, which lists a file written into Pictures at once (Robolectric's does not). */
    private static void indexWallpaperFile() {
        // Registering under MediaStore.AUTHORITY makes this provider answer the app's media
        // queries for the rest of the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                // args[0] is taken as the file path. One row holding id 7 is added only when that
                // file exists; otherwise the cursor is empty. Because the row carries a single
                // value, the caller must request exactly one column.
                if (new File(args[0]).exists()) cursor.addRow(new Object[] {7});
                return cursor;
            }
            // The remaining operations aren't exercised here and report nothing done.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
        });
    }

    private AlertDialog tap(int position) {
        // The position is passed as both the position and the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHost.idle();
        // The most recently shown dialog is taken to be the menu that the click opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int item) {
        // item indexes the dialog's list, so 0 is the first menu entry and 1 the second.
        shadowOf(tap(position)).clickOnItem(item);
        AppHost.idle();
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = host.app.getAssets().open(FOLDER + name)) {
            return in.readAllBytes();
        }
    }
}
