package com.valmetro.bussumberalamtelolet.telolet;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements Loadable {
    private MetadataListener listener;

    public MetadataTask(MetadataListener mdl) {
        this.listener = mdl;
    }

    private static Metadata extractMetadata(AssetFileDescriptor[] params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                AssetFileDescriptor afd = params[0];
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return new MetadataBuilder().title(mmr.extractMetadata(7)).artist(mmr.extractMetadata(2) != null ? mmr.extractMetadata(2) : mmr.extractMetadata(13)).album(mmr.extractMetadata(1)).year(mmr.extractMetadata(8)).duration(mmr.extractMetadata(9)).genre(mmr.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    mmr.release();
                } catch (IOException e3) {
                }
            }
        }
        return Metadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Metadata metadata = (Metadata) obj;
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
