/*
 * Groups a loader, a path and a callback into one value whose final fields are set only by the
 * constructor.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class LoadRequest {
    final BitmapCallback callback;
    final BitmapLoader loader;
    final String path;

    public LoadRequest(BitmapLoader loader, String path, BitmapCallback callback) {
        this.loader = loader;
        this.path = path;
        this.callback = callback;
    }
}
