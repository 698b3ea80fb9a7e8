/*
 * Once stream metadata arrives, replaces the progress dialog with the track info dialog.
 * applyTrackInfo fills the fields from the item and info, the scroll offset is reset, and
 * showingTrackInfo is set before the dialog is shown.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio111657 activity;
    final AudioItem item;
    final StreamMetadata info;

    ShowTrackInfoRunnable(Audio111657 activity, AudioItem item, StreamMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio111657.DIALOG_GETTING_INFO);
        Audio111657.applyTrackInfo(this.activity, this.item, this.info);
        Audio111657.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio111657.DIALOG_TRACK_INFO);
    }
}
