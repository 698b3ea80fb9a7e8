package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in: the original app hooked its ad and analytics services into each screen's life cycle here.
 * Those services are not part of this build, so every hook does nothing.
 */
final class ActivityHelper {
    static void setupContent(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
