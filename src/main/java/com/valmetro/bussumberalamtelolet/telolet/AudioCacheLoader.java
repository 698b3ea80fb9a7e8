/*
 * Background worker that reads a saved cache file from private app storage, rebuilds an
 * AudioCacheMap from its parcel bytes and broadcasts it. The result is a LOADED broadcast carrying
 * the map, or an ERROR broadcast when reading or unparcelling throws. Both carry the file name
 * back and are limited to this package.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.IOException;

public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        Intent result = new Intent("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.LOADED");
        Parcel parcel = Parcel.obtain();
        try {
            // The buffer is sized from the file length, so readFully fills it exactly. A missing
            // file gives length 0, and openFileInput then throws, which ends in ERROR.
            byte[] bytes = new byte[(int) getFileStreamPath(fileName).length()];
            DataInputStream in = new DataInputStream(openFileInput(fileName));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, so rewind before CREATOR reads the first
            // field.
            parcel.setDataPosition(0);
            result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, AudioCacheMap.CREATOR.createFromParcel(parcel));
        } catch (IOException | RuntimeException e) {
            result.setAction("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.ERROR");
        } finally {
            // The parcel goes back to the pool on every path, including errors.
            parcel.recycle();
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        sendBroadcast(result.putExtra(AudioCacheService.EXTRA_FILENAME, fileName));
    }
}
