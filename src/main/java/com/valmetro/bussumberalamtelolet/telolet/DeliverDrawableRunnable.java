/*
 * Runs on the handler's thread and passes a freshly decoded drawable to the request's callback, or
 * drops it when there is no callback. The bitmap is already cached by this point.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.drawable.BitmapDrawable;

final class DeliverDrawableRunnable implements Runnable {
    final BitmapDrawable drawable;
    final LoadRequest request;
    final LoaderRunnable runner;

    DeliverDrawableRunnable(LoaderRunnable runner, LoadRequest request, BitmapDrawable drawable) {
        this.runner = runner;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onBitmapLoaded(this.drawable);
        }
    }
}
