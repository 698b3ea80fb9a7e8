package com.valmetro.bussumberalamtelolet.telolet;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio111657 activity;

    CancelTrackLoadListener(Audio111657 activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.clearTrackInfoFields();
            this.activity.resetTrackInfoTask();
            this.activity.removeDialog(3);
        }
    }
}
