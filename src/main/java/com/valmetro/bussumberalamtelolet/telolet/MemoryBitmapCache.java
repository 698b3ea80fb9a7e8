package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache implements BitmapCache {
    private final HashMap entries = new HashMap();

    @Override
    public final Bitmap get(String key) {
        return (Bitmap) ((SoftReference) this.entries.get(key)).get();
    }

    @Override
    public final void put(String key, Bitmap bmp) {
        this.entries.put(key, new SoftReference(bmp));
    }

    @Override
    public final boolean contains(String key) {
        SoftReference ref = (SoftReference) this.entries.get(key);
        return ref != null && ref.get() != null;
    }
}
