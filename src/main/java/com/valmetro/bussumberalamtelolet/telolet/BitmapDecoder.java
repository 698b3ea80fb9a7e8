/*
 * Thin helpers over BitmapFactory: one puts a decoded resource into an ImageView, the other
 * decodes a stream.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

final class BitmapDecoder {
    static void setImage(ImageView view, Resources resources, int drawableId) {
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }

    static Bitmap decode(InputStream is) throws IOException {
        // BitmapFactory returns null for undecodable data.
        return BitmapFactory.decodeStream(is);
    }
}
