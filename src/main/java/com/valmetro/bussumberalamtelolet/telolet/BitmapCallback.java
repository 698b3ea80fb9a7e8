/*
 * Single-method callback that receives a bitmap already wrapped as a drawable.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.drawable.BitmapDrawable;

public interface BitmapCallback {
    void onBitmapLoaded(BitmapDrawable bitmapDrawable);
}
