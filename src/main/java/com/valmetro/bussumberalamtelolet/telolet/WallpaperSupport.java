package com.valmetro.bussumberalamtelolet.telolet;

import android.app.ActivityManager;

final class WallpaperSupport {
    // a monkey test must not replace the user's wallpaper
    static boolean isDisabled() {
        return ActivityManager.isUserAMonkey();
    }
}
