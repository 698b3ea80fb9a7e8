/*
 * Shows the bundled photo assets in a grid and offers, through a long-press menu, setting a photo
 * as wallpaper or sharing it. For wallpaper, exportPhotoToGallery copies the asset into the public
 * Pictures folder, using uniqueFileUri to pick a free name and copyStream to write the bytes. The
 * exported file is then looked up in, or added to, MediaStore and handed to an ACTION_ATTACH_DATA
 * chooser. When that route is unavailable, the asset is streamed straight into WallpaperManager.
 * Sharing sends a content uri under the FileAssetProvider authority. The wallpaper-change receiver
 * is registered in onCreate and unregistered in onDestroy, so those two must stay paired.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery79483 extends SherlockActivity {
    /**
     * Static, so all instances of this activity share one helper; onCreate uses it to look up the
     * "list" entry for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not yet resolved; onCreate fills it once from UiUtils.getThemeId and onStart
     * reapplies it on every start.
     */
    int themeId = -1;
    private int pendingIndex = -1;
    /**
     * Read once when the instance is built; it decides both whether the wallpaper menu entry is
     * added and whether group 1 selections do anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset only when that
     * call fails with IOException, so it stays true after a successful set; package-visible.
     */
    boolean wallpaperBusy = false;
    /**
     * Built with this activity; it is registered for ACTION_WALLPAPER_CHANGED in onCreate and
     * removed in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver(this);
    /**
     * Edge length in pixels of one grid cell, computed in onCreate before the adapter is created;
     * package-visible.
     */
    int galleryItemSize = 0;
    private int numGridColumns = 0;
    GalleryAdapter adapter;

    /**
     * Copies the given asset into a file in the public pictures folder
     * and returns the uri of that file.
     */
    private Uri exportPhotoToGallery(int pos, boolean forWallpaper) {
        Uri uri = null;
        File file = null;
            
        String assetPath = getAssetPath(pos);
        if (assetPath != "") {
            uri  = Uri.parse(assetPath);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                
                String folderName = "Bus Sumber Alam Telolet";
                String fileName = name;
                // The suffix keeps the dot, so "bus.jpg" gives ".jpg".
                String suffix = name.substring(name.lastIndexOf("."));
                // Wallpaper exports use the fixed base name "wallpaper", so repeated exports
                // become wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
                if (forWallpaper) {
                    fileName = "wallpaper";
                    if (name != null && !"".equals(name)) {
                        suffix = name.substring(name.lastIndexOf("."));
                    } else {
                        suffix = ".jpg";
                    }
                }
                else if (name == null || "".equals(name)) {
                    fileName = "image";
                    suffix = ".jpg";
                }

                File dir = null;
                // getExternalStoragePublicDirectory exists from API 8 (Froyo); older devices get
                // the <external storage>/Pictures path built by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);    
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName);
                }
  
                // A failure to create the folder is not reported here; it surfaces later as an
                // IOException when the output stream opens, which the catch below handles.
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }

                String assetFile = null;
                if (dir != null) {
                    assetFile = dir.getAbsolutePath();
                }

                if (assetFile != null) {
                    assetFile = uniqueFileUri(assetFile, fileName, suffix);
                }

                if (assetFile != null) {
                    uri = Uri.parse(assetFile);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
            }
        }
        if (file != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package;
                // otherwise it throws an IOException and the half-made file is deleted. The
                // media-scanner broadcast makes gallery apps index the new file.
                copyStream(getResources().getAssets().openFd(assetPath), file);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
        return uri;
    }

    private String getAssetPath(int pos) {
        // pos indexes this string array directly, so a position past its end throws
        // ArrayIndexOutOfBoundsException.
        String[] filenames = getResources().getStringArray(R.array.Gallery79483_photo_files);
        String s = "";
        if (filenames[pos] != "") {
            // The path is relative to the assets root; for example, the entry "x.jpg" gives
            // "Gallery79483/gallery_563409_450419_79483/x.jpg".
            s = "Gallery79483/gallery_563409_450419_79483" + "/" + filenames[pos];
        }
        return s;
    }

    /**
     * Returns a file uri with the specified name and suffix that
     * doesn't exist inside the given dir. Inserts a number between
     * name and suffix in case of collisions.
     */
    private static String uniqueFileUri(String dir, String name, String suffix) {
        // The counter goes between name and suffix. If wallpaper.jpg and wallpaper1.jpg already
        // exist, ctr reaches 2 and the result ends in wallpaper2.jpg.
        String fileName = name + suffix;
        File f = new File(dir, fileName);

        int ctr = 0;
        while (f.exists()) {
            fileName = name + (++ctr) + suffix;
            f = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    private static void copyStream(AssetFileDescriptor afd, File file) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // read returns -1 at end of stream, and only n bytes are written each time because the
            // last read can fill the buffer only in part.
            byte[] buffer = new byte[8192];
            int n;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the output stream also flushes its buffer, so the file holds all
                    // copied bytes only after this close.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which by default finishes the activity.
        ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isHandled = false;
        // onCreateContextMenu stores the grid position as the item id and the action as the group
        // id: 1 is wallpaper and 3 is share.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
            case 1: // Set photo as wallpaper
                if (wallpaperEnabled) {
                    // Before Gingerbread, and without attach support, the asset is streamed
                    // straight into WallpaperManager with no export to the gallery.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SystemHelper.isAttachDataSupported()) {
                        // Set the wallpaper directly from the asset
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            try {
                                wallpaperBusy = true;
                                InputStream is = getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(is);
                                } finally {
                                    is.close();
                                }
                            } catch (IOException e) {
                                wallpaperBusy = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    }
                    if (wallpaperEnabled) {
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // Export wallpaper to the public pictures folder
                            Uri externalUri = exportPhotoToGallery(position, wallpaperEnabled);
                            File externalFile = new File(externalUri.getPath() );
                            String externalPath = externalFile.getAbsolutePath();
                            Uri mediaUri = null;
                            // Finds the MediaStore row whose DATA column equals the exported
                            // file's absolute path; for example, _ID 42 gives
                            // EXTERNAL_CONTENT_URI/42.
                            Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { externalPath }, null);
                            if ( query != null && query.moveToFirst() ) {
                                //query the exported file in the media database
                                int colidx = query.getColumnIndex(MediaStore.Images.Media._ID);
                                int id = query.getInt(colidx);
                                mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if ( externalFile.exists() ) {
                                // if we got here, the media database doesn't contain the picture
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.ImageColumns.DATA, externalPath);
                                mediaUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);    
                            }
                            // The cursor is closed after either branch, whether or not a row was
                            // found.
                            if (query != null) {
                                query.close();
                            }

                            if( mediaUri != null ) {
                                // start attach intent for the media uri
                                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                attachIntent.setDataAndType(mediaUri, "image/*");
                                attachIntent.putExtra("mimeType", "image/*");
                                Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                                // NEW_TASK lets the chooser start in its own task.
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(chooser);
                                } catch (ActivityNotFoundException anfe) {
                                    if (SystemHelper.shouldHandleMissingActivity()) {
                                        SystemHelper.handleMissingActivity(this);
                                        break;
                                    }
                                    // Fall back to setting the wallpaper directly from the asset
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperBusy = true;
                                                InputStream is = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                            } catch (IOException e) {
                                                wallpaperBusy = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // Group 2 is consumed without any action.
                break;
            case 3: // Share photo
                Intent intent = null;            
                if (shareEnabled) {
                    if( intent == null && shareEnabled ) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The type is image/jpeg whatever the asset's extension is.
                        shareIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // The asset path is appended after the provider authority, so the
                            // receiving app reads the bytes through that provider and no exported
                            // file is needed.
                            Uri uri = Uri.parse("content://com.valmetro.bussumberalamtelolet.telolet.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                // Unknown groups go to super and return its result directly, without reaching the
                // isHandled assignment.
                return super.onContextItemSelected(item);
            }
            isHandled = true;
        } else {
            // An id of -1 is not a grid position, so the item is left to the superclass.
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_index_gallery79483);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // The theme is resolved only once per instance.
        if (themeId == -1) {
            themeId = UiUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiUtils.setupActionBar(actionBar, false, themeHelper.lookup(this, "list"));
            UiUtils.applyTheme(this, actionBar, themeId);
        }
        GridView gridview = (GridView) findViewById(R.id.gridview);
        if (gridview != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Sizes cells to a third of the shorter display side, then rounds the column count up.
            // For example, a 700x1000 display gives min(233, 333) = 233 and 700/233 = 3; since 3 <
            // 3.004 there are 4 columns, and the final size is 700/4 - 4 = 171.
            galleryItemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            numGridColumns = display.getWidth() / galleryItemSize;
            if (numGridColumns < ((double) display.getWidth()    / (double) galleryItemSize) ) {
                numGridColumns = numGridColumns + 1;
            }
            // Subtracting 4 pixels leaves a small gap so the columns fit within the display width.
            galleryItemSize = (display.getWidth() / numGridColumns) - 4;

            adapter = new GalleryAdapter(this, this);
            gridview.setNumColumns(numGridColumns);
            gridview.setAdapter(adapter);
            
            // The context menu is attached only when at least one of its two actions is enabled.
            if (wallpaperEnabled || shareEnabled) {
                registerForContextMenu(gridview);
            }
            gridview.setOnItemClickListener(new ItemClickListener(this));
        }
        ActivityHelper.setupContent(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The cast relies on the menu coming from an AdapterView; only the grid registers for it
        // in onCreate.
        final AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if( wallpaperEnabled ) {
            // The group id picks the action and the item id carries the position that
            // onContextItemSelected reads back.
            menu.add(1, contextInfo.position, 0, R.string.photo_context_menu_wallpaper);
        }
        if( shareEnabled ) {
            menu.add(3, contextInfo.position, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Dialog id 0 is the About dialog; other ids go to the superclass.
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        if( inflater != null ) {
            inflater.inflate(R.menu.default_options_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        ActivityHelper.onDestroy(this);
        super.onDestroy();
        // Removes the receiver registered in onCreate; without this the activity's receiver would
        // stay registered after it is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // UiUtils gets the first chance; super runs only when it returns false.
        return UiUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);
        // Reapplies the action bar theme from themeId on every start, using the value resolved in
        // onCreate.
        UiUtils.applyActionBarTheme(getSupportActionBar(), themeId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.onStop(this);
    }
}
