/*
 * Maps paths to bitmaps through soft references, so the garbage collector may reclaim bitmaps
 * under memory pressure. contains() reports true only while the bitmap is still reachable. Entries
 * are never removed from the map.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache implements BitmapCache {
    private final HashMap<String, SoftReference<Bitmap>> entries = new HashMap<String, SoftReference<Bitmap>>();

    @Override
    public final Bitmap get(String key) {
        return this.entries.get(key).get();
    }

    @Override
    public final void put(String key, Bitmap bmp) {
        this.entries.put(key, new SoftReference<Bitmap>(bmp));
    }

    @Override
    public final boolean contains(String key) {
        SoftReference<Bitmap> ref = this.entries.get(key);
        return ref != null && ref.get() != null;
    }
}
