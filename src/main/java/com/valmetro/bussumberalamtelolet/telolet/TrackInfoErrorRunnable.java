/*
 * Removes the progress dialog and shows a long toast saying the track info could not be fetched.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio111657 activity;

    TrackInfoErrorRunnable(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio111657.DIALOG_GETTING_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
