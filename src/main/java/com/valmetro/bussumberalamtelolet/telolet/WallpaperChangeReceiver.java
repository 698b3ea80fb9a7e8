/*
 * On any broadcast it is registered for, clears the owning Gallery79483's wallpaperBusy flag and
 * shows a short wallpaper-set toast.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class WallpaperChangeReceiver extends BroadcastReceiver {
    final Gallery79483 activity;

    WallpaperChangeReceiver(Gallery79483 activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.wallpaperBusy = false;
        Toast.makeText(this.activity, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
    }
}
