/*
 * Each run flips the activity's current-time view between visible and invisible and keeps
 * timeHidden in step, so repeated posting makes the time blink. It does nothing when the view is
 * absent.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio111657 activity;

    BlinkRunnable(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.timeHidden) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeHidden = !this.activity.timeHidden;
        }
    }
}
