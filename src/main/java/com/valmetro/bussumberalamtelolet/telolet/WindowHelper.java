/*
 * Sets an activity's window to 32-bit RGBA pixels, eight bits per channel.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Activity;
import android.graphics.PixelFormat;

final class WindowHelper {
    static void apply(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
