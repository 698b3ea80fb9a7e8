/*
 * Scrolls the given view to the activity's saved trackInfoScrollY offset, with the horizontal
 * offset kept at zero.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio111657 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio111657 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
