/*
 * Declares string-keyed bitmap storage with a membership test, a lookup and an insertion.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.Bitmap;

public interface BitmapCache {
    boolean contains(String str);

    Bitmap get(String str);

    void put(String str, Bitmap bitmap);
}
