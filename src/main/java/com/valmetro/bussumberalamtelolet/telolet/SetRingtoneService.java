/*
 * Runs on IntentService's worker thread, copies one audio item into the shared media store and
 * makes it the default sound of the requested kind. The item comes from a bundled asset folder or,
 * for other items, from its URL. The copy gets a public folder and ringtone, notification or alarm
 * flags that match the type. Both success and error end in a broadcast that carries the type back.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class SetRingtoneService extends IntentService {
    /**
     * Shared prefix of every intent extra and broadcast action name this service uses.
     */
    private static final String PREFIX = "com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Defaults to the ringtone type when the caller passes none.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result;
        // Assets are opened as folder/uri inside the app package; any other item is fetched from
        // its URL.
        try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri()) : new URL(item.getUri()).openStream()) {
            // MediaStore writes the copy into the public folder (it refuses a file path in DATA since Android 11)
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(item.getUri()).getLastPathSegment());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // Any type other than ringtone or notification goes to the alarms folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // The row is created first; its content URI is then opened to receive the bytes.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Writing the default needs the system-settings write permission; without it the
            // SecurityException lands in the catch below.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent(PREFIX + "RINGTONE_SET");
        } catch (IOException | SecurityException e) {
            result = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage());
        }
        // DEFAULT category added so receivers whose filters name it still match.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result.putExtra(PREFIX + "RINGTONE_TYPE", type));
    }
}
