/*
 * Loads bitmaps from the app's assets off the calling thread and returns them through callbacks,
 * serving repeat paths from a soft-reference memory cache. load() answers at once on a cache hit.
 * Otherwise it queues a request and makes sure a worker thread is draining the queue, and
 * LoaderRunnable posts results back through this loader's handler. The pendingRequests list is the
 * lock that guards both the queue and the loading flag.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapLoader {
    final BitmapCache cache;
    /**
     * The context is held weakly so queued loads do not keep it alive, and the worker drops
     * requests once it has gone.
     */
    WeakReference<Context> contextRef = null;
    final ArrayList<LoadRequest> pendingRequests;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so every callback is
     * delivered on that thread.
     */
    final Handler handler = new Handler();
    private final LoaderRunnable loaderRunnable = new LoaderRunnable(this);
    private Thread loaderThread = new Thread(this.loaderRunnable);
    // Set while the loader thread takes requests; it clears this when it finds none left
    boolean loading;

    private BitmapLoader(BitmapCache bitmapCache, Context context) {
        this.cache = bitmapCache;
        this.pendingRequests = new ArrayList<LoadRequest>();
        this.contextRef = new WeakReference<Context>(context);
    }

    public static BitmapLoader create(Context context) {
        return new BitmapLoader(new MemoryBitmapCache(), context);
    }

    public final BitmapDrawable load(String path, BitmapCallback callback) {
        Bitmap bmp;
        // On a hit the drawable is returned and the callback is never called. On a miss null is
        // returned and the drawable arrives later through the callback.
        if (this.cache.contains(path) && (bmp = this.cache.get(path)) != null) {
            return new BitmapDrawable(bmp);
        }
        LoadRequest request = new LoadRequest(this, path, callback);
        synchronized (this.pendingRequests) {
            this.pendingRequests.add(request);
            // A live worker that has not yet found the queue empty will take this request, so no
            // second thread is started.
            if (this.loading && this.loaderThread.isAlive()) {
                return null;
            }
            this.loading = true;
        }
        // A Thread can start only once. The first load starts the thread made at construction, and
        // any load after a worker has finished gets a fresh thread over the same runnable.
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
            return null;
        }
        this.loaderThread = new Thread(this.loaderRunnable);
        this.loaderThread.start();
        return null;
    }
}
