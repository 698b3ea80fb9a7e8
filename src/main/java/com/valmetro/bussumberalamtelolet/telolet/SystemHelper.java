package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

final class SystemHelper {
    // "Set as" hands over a copy exported to the public Pictures folder
    static boolean isAttachDataSupported() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // the direct fallback needs WallpaperManager, which came with Eclair
    static boolean shouldHandleMissingActivity() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    static void handleMissingActivity(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
