/*
 * Deletes one cached file off the main thread. On success it marks the entry uncached and READY
 * and broadcasts the deletion; otherwise it broadcasts an error naming the path.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteRequest request;

    FileDeleteTask(DeleteRequest request) {
        this.request = request;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        // Only the first path is used. File.delete returns false rather than throwing when the
        // file is absent.
        return new File(paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        if (deleted) {
            this.request.service.setCached(this.request.fromUri, false);
            this.request.service.setStatus(this.request.fromUri, CacheStatus.READY);
            this.request.service.broadcastDeleted(this.request.fromUri, this.request.toPath);
        } else {
            this.request.service.broadcastErrorMessage(this.request.toPath, "Could not delete " + this.request.toPath);
        }
    }
}
