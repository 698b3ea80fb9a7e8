package com.valmetro.bussumberalamtelolet.telolet;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a media URL's tags off the main thread and returns them as Metadata. It returns to the
 * listener on the main thread through onPostExecute. Any failure yields an empty Metadata, so the
 * listener always receives a result.
 */
final class UrlInfoTask extends AsyncTask<String, Void, Metadata> implements InfoTask {
    private final MetadataListener listener;

    UrlInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Metadata doInBackground(String... params) {
        // The retriever is closed by try-with-resources on both the success path and the error
        // path.
        try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
            // The URL is passed with an empty header map, so no extra request headers are sent.
            mmr.setDataSource(params[0], new HashMap<String, String>());
            // Files tagged only with an album artist still get an artist this way.
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new MetadataBuilder()
                    .title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (IOException | RuntimeException e) {
            return Metadata.empty();
        }
    }

    @Override
    protected final void onPostExecute(Metadata metadata) {
        this.listener.onMetadataLoaded(metadata);
    }
}
