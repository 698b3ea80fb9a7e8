/*
 * When the dialog is cancelled, it cancels any running info task with interruption allowed and
 * clears the activity's pending item and task. It then removes the progress dialog so it is
 * rebuilt on next show. With no task it does nothing.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio111657 activity;

    CancelTrackLoadListener(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Audio111657.clearInfoItem(this.activity);
            Audio111657.clearInfoTask(this.activity);
            this.activity.removeDialog(Audio111657.DIALOG_GETTING_INFO);
        }
    }
}
