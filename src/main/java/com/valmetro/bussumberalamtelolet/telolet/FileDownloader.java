/*
 * Background downloader that copies one HTTP URL to a local path for each queued intent and
 * reports the outcome by broadcast. Each download first announces DOWNLOADING, then ends in
 * DOWNLOADED, CANCELLED or ERROR. For every outcome except DOWNLOADED, the target file is deleted.
 * A cancel intent is caught on the main thread in onStartCommand and stored in cancelledUri, which
 * the copy loop checks between chunks, since the worker thread handles intents one at a time.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.valmetro.bussumberalamtelolet.telolet.FileDownloader.action.CANCEL";
    static final String BROADCAST_DOWNLOADING = "com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = "com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = "com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR = "com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.ERROR";
    static final String EXTRA_ACCEPT_HEADER = "com.valmetro.bussumberalamtelolet.telolet.extra.ACCEPT_HEADER";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.valmetro.bussumberalamtelolet.telolet.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Written on the main thread and read on the worker thread, hence volatile.
     */
    private volatile String cancelledUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel is recorded here, at once, because queued intents reach onHandleIntent only
        // after the running download ends.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelledUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The cancel intent is still queued; by the time it reaches the worker it has nothing left
        // to do.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // Clears any earlier cancel, so a past cancel of the same URI cannot stop this download.
        this.cancelledUri = null;
        sendBroadcast(broadcast(BROADCAST_DOWNLOADING, fromUri).putExtra(AudioCacheService.EXTRA_TO_PATH, toPath));
        Intent result;
        try {
            result = download(intent, fromUri, toPath);
        } catch (IOException e) {
            result = broadcast(BROADCAST_ERROR, fromUri).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
        }
        // Cancelled, refused or failed downloads all remove the partial or empty file.
        if (!BROADCAST_DOWNLOADED.equals(result.getAction())) {
            new File(toPath).delete();
        }
        sendBroadcast(result);
    }

    private Intent download(Intent intent, String fromUri, String toPath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            // Accept must be set before getContentType, which opens the connection.
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA_ACCEPT_HEADER));
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            // Only the media type before ";" is compared, so "text/html; charset=utf-8" is checked
            // as "text/html".
            if (type != null && unacceptable.contains(type.split(";")[0].trim())) {
                return broadcast(BROADCAST_ERROR, fromUri).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, "Unacceptable content type: " + type);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(toPath);
            try {
                byte[] buffer = new byte[8192];
                // Copies 8192 bytes at a time until read returns -1. A cancel is checked before
                // each chunk is written, so at most the chunk just read is dropped.
                for (int count; (count = in.read(buffer)) > 0; ) {
                    if (fromUri.equals(this.cancelledUri)) {
                        // Returning here still runs the finally blocks, closing the file and
                        // disconnecting.
                        return broadcast(BROADCAST_CANCELLED, fromUri);
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            // The autoplay flag passes through to the receiver and defaults to false.
            return broadcast(BROADCAST_DOWNLOADED, fromUri).putExtra(AudioCacheService.EXTRA_TO_PATH, toPath)
                    .putExtra(AudioCacheService.EXTRA_AUTOPLAY, intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        } finally {
            connection.disconnect();
        }
    }

    // AudioCacheService takes these through receivers registered as not exported, so they stay in the app
    private Intent broadcast(String action, String fromUri) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
    }
}
