/*
 * Background worker that writes the AudioCacheMap from the intent into a private app file as
 * marshalled parcel bytes, the format AudioCacheLoader reads back. It answers with a SAVED
 * broadcast, or ERROR when opening or writing the file throws an IOException. Either broadcast
 * carries the file name and is limited to this package.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        Intent result = new Intent("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.SAVED");
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            // MODE_PRIVATE replaces any earlier content of the file.
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result.setAction("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.ERROR");
        } finally {
            parcel.recycle();
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        sendBroadcast(result.putExtra(AudioCacheService.EXTRA_FILENAME, fileName));
    }
}
