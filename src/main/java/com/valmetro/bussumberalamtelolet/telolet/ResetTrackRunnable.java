/*
 * Shows the track info dialog without tag data. It removes the progress dialog, clears the pending
 * task and item, and takes title and description from the item, leaving artist, album, year and
 * shoutcast blank. It then resets the scroll offset, sets showingTrackInfo and shows the info
 * dialog.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class ResetTrackRunnable implements Runnable {
    final Audio111657 activity;
    final AudioItem item;

    ResetTrackRunnable(Audio111657 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio111657.DIALOG_GETTING_INFO);
        Audio111657.clearInfoTask(this.activity);
        Audio111657.clearInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio111657.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio111657.DIALOG_TRACK_INFO);
    }
}
