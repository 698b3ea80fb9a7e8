/*
 * Reads tag metadata from an asset file descriptor on a background thread and reports it to a
 * listener on the UI thread. extractMetadata points a MediaMetadataRetriever at the descriptor's
 * byte range and builds a Metadata from title, artist, album, year, duration and genre. It falls
 * back to Metadata.empty() on a null descriptor or a runtime failure. Cancelling drops the
 * listener, and onPostExecute also checks isCancelled, so a cancelled task never delivers.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, Metadata> implements Loadable {
    private MetadataListener listener;

    public MetadataTask(MetadataListener listener) {
        this.listener = listener;
    }

    private static Metadata extractMetadata(AssetFileDescriptor[] params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Only the first descriptor is read; any others passed to execute are ignored.
        if (params[0] != null) {
            try {
                AssetFileDescriptor afd = params[0];
                // The start offset and length confine reading to this asset's region, since an
                // asset descriptor can point into a larger file.
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The artist falls back to the album artist when the artist tag is absent.
                return new MetadataBuilder()
                        .title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // The retriever is released whether building the result succeeded or threw.
                try {
                    mmr.release();
                } catch (IOException e3) {
                }
            }
        }
        return Metadata.empty();
    }

    @Override
    protected final Metadata doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Metadata metadata) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
