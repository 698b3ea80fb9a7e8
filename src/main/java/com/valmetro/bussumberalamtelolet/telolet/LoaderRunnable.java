/*
 * Worker loop for BitmapLoader that takes queued requests one at a time. Paths already cached are
 * answered with a cached delivery; other paths are opened as assets, decoded, cached, and posted
 * back as drawables through the loader's handler. The loop exits by clearing loading while holding
 * the queue lock, the same lock load() takes, so a request added after the exit sees loading false
 * and starts a new worker.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoaderRunnable implements Runnable {
    final BitmapLoader loader;

    LoaderRunnable(BitmapLoader bitmapLoader) {
        this.loader = bitmapLoader;
    }

    @Override
    public final void run() {
        // Both worker threads share this runnable, so locking on it keeps two loops from running
        // at once.
        synchronized (this) {
            while (true) {
                LoadRequest request;
                synchronized (this.loader.pendingRequests) {
                    if (this.loader.pendingRequests.isEmpty()) {
                        this.loader.loading = false;
                        return;
                    }
                    // Requests are served first in, first out.
                    request = this.loader.pendingRequests.remove(0);
                }
                if (request == null) {
                    return;
                }
                if (this.loader.cache.contains(request.path) && this.loader.cache.get(request.path) != null) {
                    this.loader.handler.post(new DeliverCachedRunnable(this, request));
                } else {
                    Context context = null;
                    if (this.loader.contextRef != null) {
                        context = this.loader.contextRef.get();
                    }
                    // Once the context has been collected, the request is dropped without a
                    // callback.
                    if (context != null) {
                        // Open and read failures, and a null decode result, are absorbed, so that
                        // request's callback never fires and the loop moves on.
                        try {
                            InputStream is = context.getResources().getAssets().open(request.path);
                            try {
                                Bitmap bmp = BitmapDecoder.decode(is);
                                if (bmp != null) {
                                    this.loader.cache.put(request.path, bmp);
                                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
                                    this.loader.handler.post(new DeliverDrawableRunnable(this, request, drawable));
                                }
                            } finally {
                                is.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }
}
