/*
 * Runs on the loader's handler thread to hand a cache hit to the request's callback.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedRunnable implements Runnable {
    final LoadRequest request;
    final LoaderRunnable runner;

    DeliverCachedRunnable(LoaderRunnable runner, LoadRequest request) {
        this.runner = runner;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            // The bitmap is read from the cache again at delivery time. If it was reclaimed after
            // posting, the callback is skipped.
            Bitmap bmp = this.runner.loader.cache.get(this.request.path);
            if (bmp != null) {
                this.request.callback.onBitmapLoaded(new BitmapDrawable(bmp));
            }
        }
    }
}
