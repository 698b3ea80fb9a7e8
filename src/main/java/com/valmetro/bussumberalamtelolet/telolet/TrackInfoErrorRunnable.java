package com.valmetro.bussumberalamtelolet.telolet;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio111657 activity;

    TrackInfoErrorRunnable(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
